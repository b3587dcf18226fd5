/*
 * Lists the logged action kinds, each flagged for rollback support; only CONTAINER_CHANGE is not
 * rollbackable.
 */
package com.example.examplemod.data;

public enum ActionType {
    PLACE(true),
    BREAK(true),
    CONTAINER_CHANGE(false),
    BUCKET_EMPTY(true),
    BUCKET_FILL(true);

    private final boolean rollbackable;

    ActionType(boolean rollbackable) {
        this.rollbackable = rollbackable;
    }

    public boolean isRollbackable() {
        return rollbackable;
    }
}
