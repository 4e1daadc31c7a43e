/*
 * Serializable row item for TieAdapter that exposes only a read-only name.
 */
package com.alvevia.just.reader.mvp.dialog.bean;

import java.io.Serializable;

public class TieBean implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
