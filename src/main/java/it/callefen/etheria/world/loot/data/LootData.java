/*
 * Holds, for one item, a map from loot table id pattern to a list of drop chances, where each
 * chance means one independent roll. Lombok supplies the accessors, equality and toString.
 */
package it.callefen.etheria.world.loot.data;

import java.util.ArrayList;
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
public class LootData {


    private Map<String, List<Float>> lootCollection;

    /* Constructor */

    public LootData(){
        this.lootCollection = new HashMap<>();
    }

    /* Methods  */

    public LootData addData(String data, float chance){
        // Appends rather than replaces, so adding the same pattern twice gives two rolls.
        this.lootCollection.computeIfAbsent(data, k -> new ArrayList<>()).add(chance);
        return this;
    }

    public LootData addData(String folder, String keyword, float chance){
        String pattern = createPattern(folder, keyword);
        return this.addData(pattern, chance);
    }

    // Regex matching chest loot table ids under the given folder that contain the keyword
    public static String createPattern(String folder, String keyword){

        // createPattern("dungeon", "epic") yields a regex matching ids such as
        // mod_x:chests/dungeon/big_epic. Folder and keyword are inserted unescaped, so they act as
        // regex text.
        String prefix = "[a-zA-Z0-9_]+:chests/";
        String between = "[a-zA-Z0-9_/]*";
        return prefix + folder + between + keyword + between;
    }
}
