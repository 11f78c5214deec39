/*
 * Holds one layout: an id, a count and a map from pose index to 2D position, with Lombok
 * generating the accessors and the rest of the builder around the hand-written pose method.
 */
package it.callefen.etheria.magemicon.ethersetting.data;

import java.util.HashMap;
import java.util.Map;

import lombok.Builder;
import lombok.Data;
import net.minecraft.world.phys.Vec2;

@Data
@Builder
public class EtherSettingInfo {

    private String id;
    private int count;
    private Map<Integer, Vec2> poses;

    EtherSettingInfo(String id, int count, Map<Integer, Vec2> poses) {
        this.id = id;
        this.count = count;
        this.poses = poses;
    }

    public static EtherSettingInfoBuilder builder() {
        return new EtherSettingInfoBuilder();
    }

    public static class EtherSettingInfoBuilder {
        private String id;
        private int count;
        private Map<Integer, Vec2> poses = new HashMap<>();

        /**
         * Converts the int coordinates to a float Vec2; reusing an index replaces the earlier
         * position.
         */
        public EtherSettingInfoBuilder pose(int id, int x, int y) {
            this.poses.put(id, new Vec2(x, y));
            return this;
        }

        EtherSettingInfoBuilder() {
        }
    }
}
