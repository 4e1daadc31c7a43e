/*
 * Wraps a list of strings, which is kept as the same reference passed in and returned unchanged.
 */
package com.alvevia.just.reader.mvp.eventbus;

import java.util.List;

public class UpdateEvent {
    private List<String> updateList;
    public UpdateEvent(List<String> updateList){
        this.updateList=updateList;
    }

    public List<String> getUpdateList() {
        return updateList;
    }
}
