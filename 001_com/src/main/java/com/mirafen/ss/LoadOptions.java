/*
 * Load-time file options that buildOptions turns into a PasswordPrompt. The constructors shown set
 * only the code page, which defaults to 0, and the open password; the other fields keep their
 * defaults.
 */
package com.mirafen.ss;

import java.util.Properties;

import com.mirafen.util.CookieHolder;

public class LoadOptions implements FileOptions {
    private boolean recoverable;
    private int codePage;
    private String openPassword;
    private String password;
    private Properties properties;
    private CookieHolder fileFormat;

    public LoadOptions() {
        this(0);
    }

    public LoadOptions(int codePage) {
        this.codePage = codePage;
    }

    public LoadOptions(String openPassword) {
        this();
        this.openPassword = openPassword;
    }

    /**
     * Code page, open password and file format are handed over through the chained setters when
     * this runs. The three overridden methods read this object's fields each time they are called,
     * so they see later changes.
     */
    PasswordPrompt buildOptions() {
        return new PasswordPrompt() {
            @Override
            boolean isRecoverable() {
                return LoadOptions.this.recoverable;
            }

            @Override
            String getPassword() {
                return LoadOptions.this.password;
            }

            @Override
            protected Properties getProperties() {
                return LoadOptions.this.properties;
            }
        }
            .setCodePage(codePage)
            .setOpenPassword(openPassword)
            .setRecoverableFileException(fileFormat);
    }
}
