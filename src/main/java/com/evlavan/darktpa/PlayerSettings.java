/*
 * Immutable per-player TPA preferences. Each with method returns a copy with one flag changed.
 */
package com.evlavan.darktpa;

public record PlayerSettings(boolean tpaEnabled, boolean tpAuto, boolean onlyStaffTpa) {

    public boolean allowsSender(boolean senderIsStaff) {
        // Disabled TPA blocks everyone; with staff-only on, only staff senders pass.
        return tpaEnabled && (!onlyStaffTpa || senderIsStaff);
    }

    public PlayerSettings withTpaEnabled(boolean value) {
        return new PlayerSettings(value, tpAuto, onlyStaffTpa);
    }

    public PlayerSettings withTpAuto(boolean value) {
        return new PlayerSettings(tpaEnabled, value, onlyStaffTpa);
    }

    public PlayerSettings withOnlyStaffTpa(boolean value) {
        return new PlayerSettings(tpaEnabled, tpAuto, value);
    }
}
