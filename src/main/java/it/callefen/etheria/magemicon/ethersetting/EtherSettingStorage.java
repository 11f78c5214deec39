/*
 * Keeps a static registry of ether setting layouts keyed by id and fills it with fixed entries.
 * build() creates each entry through the EtherSettingInfo builder, giving numbered 2D positions
 * through pose(index, x, y) plus a count, and put() stores the result under its id. DATA stays
 * empty until build() runs, so it must be called before anything reads the map.
 */
package it.callefen.etheria.magemicon.ethersetting;

import it.callefen.etheria.magemicon.ethersetting.data.EtherSettingInfo;

import java.util.HashMap;
import java.util.Map;

public class EtherSettingStorage {

    /**
     * Shared, mutable and unsynchronized map from id to layout; put() writes to it, and any class
     * may read or change it directly.
     */
    public static Map<String, EtherSettingInfo> DATA = new HashMap<>();

    /**
     * Stores the entry under info.getId(), replacing any earlier entry with the same id, and
     * returns the same object so the call can wrap a builder chain.
     */
    public static EtherSettingInfo put(EtherSettingInfo info) {
        DATA.put(info.getId(), info);
        return info;
    }

    /**
     * Registers twelve entries; running it again rebuilds them and overwrites the same keys
     * without clearing any other entries already in DATA.
     */
    public static void build() {
        // Each layout numbers its poses from 0 upward, and count is a separate value that is
        // smaller than the number of poses in every entry here, e.g. six poses 0 to 5 with count
        // 4.
        put(EtherSettingInfo.builder()
                .id("test_1")
                .pose(0, -140, -10)
                .pose(1, -40, -80)
                .pose(2, 30, -100)
                .pose(3, 70, -50)
                .pose(4, 120, -80)
                .pose(5, 140, -10)
                .count(4)
                .build());

        put(EtherSettingInfo.builder()
                .id("test_2")
                .pose(0, -120, -5)
                .pose(1, -40, -40)
                .pose(2, 30, -60)
                .pose(3, 60, -20)
                .pose(4, 90, -50)
                .pose(5, 110, -5)
                .count(4)
                .build());
        put(EtherSettingInfo.builder()
                .id("frost_explosion")
                .pose(0, 40, -50)
                .pose(1, 20, 10)
                .pose(2, 35, 40)
                .pose(3, -35, 40)
                .pose(4, -20, 10)
                .pose(5, -40, -50)
                .pose(6, 0, -30)
                .count(5)
                .build());
        put(EtherSettingInfo.builder()
                .id("frost_shackles")
                .pose(0, 0, 55)
                .pose(1, -40, 45)
                .pose(2, -50, 10)
                .pose(3, -30, -45)
                .pose(4, 30, -45)
                .pose(5, 50, 10)
                .pose(6, 40, 45)
                .count(4)
                .build());
        put(EtherSettingInfo.builder()
                .id("frozen_orbit")
                .pose(0, -20, -60)
                .pose(1, 60, -25)
                .pose(2, 50, 50)
                .pose(3, 10, 65)
                .pose(4, -65, 20)
                .pose(5, -55, -45)
                .count(4)
                .build());
        put(EtherSettingInfo.builder()
                .id("icy_barrage")
                .pose(0, 60, -60)
                .pose(1, 35, -45)
                .pose(2, -47, 40)
                .pose(3, -60, 60)
                .pose(4, -37, 45)
                .pose(5, 45, -40)
                .count(3)
                .build());
        put(EtherSettingInfo.builder()
                .id("icy_sword")
                .pose(0, 0, -60)
                .pose(1, -30, -40)
                .pose(2, 30, -40)
                .pose(3, 0, 10)
                .pose(4, -50, 30)
                .pose(5, 50, 40)
                .pose(6, -15, 65)
                .count(5)
                .build());

        // Same positions as frozen_orbit except poses 2 and 3, whose y values are 52 and 68
        // instead of 50 and 65.
        put(EtherSettingInfo.builder()
                .id("blazing_ring")
                .pose(0, -20, -60)
                .pose(1, 60, -25)
                .pose(2, 50, 52)
                .pose(3, 10, 68)
                .pose(4, -65, 20)
                .pose(5, -55, -45)
                .count(4)
                .build());
        // Positions and count match icy_sword exactly.
        put(EtherSettingInfo.builder()
                .id("fire_rain")
                .pose(0, 0, -60)
                .pose(1, -30, -40)
                .pose(2, 30, -40)
                .pose(3, 0, 10)
                .pose(4, -50, 30)
                .pose(5, 50, 40)
                .pose(6, -15, 65)
                .count(5)
                .build());
        // Positions and count match frost_explosion exactly.
        put(EtherSettingInfo.builder()
                .id("flame_explosion")
                .pose(0, 40, -50)
                .pose(1, 20, 10)
                .pose(2, 35, 40)
                .pose(3, -35, 40)
                .pose(4, -20, 10)
                .pose(5, -40, -50)
                .pose(6, 0, -30)
                .count(5)
                .build());
        // Positions and count match icy_barrage, and the source entry below repeats them again.
        put(EtherSettingInfo.builder()
                .id("fire_whirl")
                .pose(0, 60, -60)
                .pose(1, 35, -45)
                .pose(2, -47, 40)
                .pose(3, -60, 60)
                .pose(4, -37, 45)
                .pose(5, 45, -40)
                .count(3)
                .build());

        put(EtherSettingInfo.builder()
                .id("source")
                .pose(0, 60, -60)
                .pose(1, 35, -45)
                .pose(2, -47, 40)
                .pose(3, -60, 60)
                .pose(4, -37, 45)
                .pose(5, 45, -40)
                .count(3)
                .build());
    }
}
