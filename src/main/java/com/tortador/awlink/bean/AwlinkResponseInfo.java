/*
 * Mutable holder of three values, each set on its own; nothing here checks itemId or subItemId or
 * ties them together.
 */
package com.tortador.awlink.bean;

/**
 * Response of the flight controller to a command: success and the item it answers.
 *
 */
public class AwlinkResponseInfo {
    /**
     * This is false until set, so an object whose setSuccess was never called reads as a failure.
     */
    private boolean success;
    private int itemId;
    private int subItemId;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getSubItemId() {
        return subItemId;
    }

    public void setSubItemId(int subItemId) {
        this.subItemId = subItemId;
    }

    @Override
    public String toString() {
        return "AwlinkResponseInfo{" +
                "success=" + success +
                ", itemId=" + itemId +
                ", subItemId=" + subItemId +
                '}';
    }
}
