package com.lorvoria.editlive.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CustomTagDataTest {

    @Test
    public void dataForTheSameTagAreEqual() {
        CustomTagData data = new CustomTagData("product", 0, Object.class, null);
        List list = new ArrayList();
        list.add(data);
        assertTrue(list.contains(data));
        assertEquals(data, new CustomTagData("product", 0, Object.class, null));
    }
}
