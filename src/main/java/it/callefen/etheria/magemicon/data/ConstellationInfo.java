/*
 * Describes one constellation as an id, an image and its stars keyed by star id, and assembles it
 * through a fluent builder. The builder starts with an empty star map and an item image of
 * "minecraft:air". It gathers stars one at a time, from a list or from a map, and build() hands
 * its own map to the constructor.
 */
package it.callefen.etheria.magemicon.data;

import it.callefen.etheria.leveling.data.ImageInfo;
import it.callefen.etheria.leveling.data.ImageType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class ConstellationInfo {

    private String id;
    private ImageInfo image;
    private Map<String, StarInfo> stars;

    /**
     * Package-private, so code in other packages creates instances through builder(); the
     * arguments are stored as given.
     */
    ConstellationInfo(String id, ImageInfo image, Map<String, StarInfo> stars) {
        this.id = id;
        this.image = image;
        this.stars = stars;
    }

    public static ConstellationInfoBuilder builder() { return new ConstellationInfoBuilder(); }

    public static class ConstellationInfoBuilder {
        private String id;
        private Map<String, StarInfo> stars;
        private ImageInfo image;

        ConstellationInfoBuilder() {
            stars = new HashMap<>();
            image = new ImageInfo("minecraft:air", ImageType.ITEM);
        }

        public ConstellationInfoBuilder image(ImageType type, String data){
            this.image = new ImageInfo(data, type);
            return this;
        }

        public ConstellationInfoBuilder star(StarInfo data) {
            this.stars.put(data.getId(), data);
            return this;
        }

        /**
         * Entries are keyed by getId(), so a later star with the same id replaces the earlier one,
         * whether it came from this list or was added before.
         */
        public ConstellationInfoBuilder stars(List<StarInfo> starInfos) {
            Map<String, StarInfo> starInfoMap = new HashMap<>();
            for (StarInfo data : starInfos) {
                starInfoMap.put(data.getId(), data);
            }
            this.stars.putAll(starInfoMap);
            return this;
        }

        public ConstellationInfoBuilder stars(Map<String, StarInfo> skills) {
            this.stars.putAll(skills);
            return this;
        }

        public ConstellationInfoBuilder id(String id) {
            this.id = id;
            return this;
        }


        /**
         * The built object keeps the builder's map, so stars added to this builder afterwards also
         * appear in it.
         */
        public ConstellationInfo build() {
            return new ConstellationInfo(id, image, stars);
        }

        public String toString() {
            return "ConstellationInfo.ConstellationInfoBuilder(id=" + this.id + ", image=" + this.image + ", stars=" + this.stars + ")";
        }
    }
}
