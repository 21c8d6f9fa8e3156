package com.example.yy.bleupdateshowresult.entity;

import java.util.List;

/**
 * The entities decoded from one batch of headset data, in arrival order.
 */
public class GearPacket {
    public List<GearEntity> list;

    public GearPacket(List<GearEntity> list) {
        this.list = list;
    }
}
