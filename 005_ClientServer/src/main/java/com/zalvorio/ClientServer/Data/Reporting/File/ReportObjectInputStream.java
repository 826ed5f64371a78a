package com.zalvorio.ClientServer.Data.Reporting.File;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads stored reports and report data. Where a stored class still exists here, its current
 * description is used, so reports saved by an earlier build of a class (another
 * serialVersionUID) still read; fields are matched by name as usual.
 */
public class ReportObjectInputStream extends ObjectInputStream {

    public ReportObjectInputStream(InputStream in) throws IOException {
        super(in);
    }

    @Override
    protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
        ObjectStreamClass stored = super.readClassDescriptor();
        Class<?> localClass;
        try {
            localClass = Class.forName(stored.getName(), false, getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            return stored;
        }
        ObjectStreamClass local = ObjectStreamClass.lookup(localClass);
        if (local != null && local.getSerialVersionUID() != stored.getSerialVersionUID()) {
            return local;
        }
        return stored;
    }
}
