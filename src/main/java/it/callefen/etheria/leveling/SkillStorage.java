/*
 * Builds the skill trees once, as static data, when the class is first loaded. Three static maps
 * keyed by tree id hold them: the hydro tree goes into TANGLED_ECHO, the mining and combat trees
 * go into CATEGORYS, and every tree also goes into RESET. Registration follows declaration order:
 * the maps are created first, then the static block calls build() for the hydro and mining trees,
 * and then the COMBAT field builds and registers the combat tree. Each register helper stores its
 * argument and returns it unchanged, so calls nest as put(keepForReset(...)) and one tree lands in
 * two maps.
 */
package it.callefen.etheria.leveling;

import it.callefen.etheria.leveling.data.Branches;
import it.callefen.etheria.leveling.data.CategoryInfo;
import it.callefen.etheria.leveling.data.ConditionType;
import it.callefen.etheria.leveling.data.ImageType;
import it.callefen.etheria.leveling.data.SkillInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static members. The first access to any non-constant static member runs the whole
 * initialization, so callers from outside see the maps already filled.
 */
public class SkillStorage {
    /**
     * Holds the regular trees by id. Mining and combat are stored here; hydro_tree is not, so a
     * get("hydro_tree") on this map returns null.
     */
    public static final Map<String, CategoryInfo> CATEGORYS = new HashMap<>();
    /**
     * Holds only hydro_tree, whose skills all set echo(true). It is filled through putTangledEcho.
     */
    public static final Map<String, CategoryInfo> TANGLED_ECHO = new HashMap<>();
    /**
     * Every tree passes through keepForReset(), so this map ends up holding all three: hydro_tree,
     * mining and combat.
     */
    public static final Map<String, CategoryInfo> RESET = new HashMap<>();

    // The hydro and mining trees are registered before the combat tree.
    static {
        // This block must stay below the three map declarations. Static initializers run top to
        // bottom, so moving it higher would make build() write into maps that are still null and
        // throw a NullPointerException.
        build();
    }

    /**
     * Built as a field initializer rather than inside build(). It is created once at class load,
     * and a later build() call does not replace it. It is stored in CATEGORYS and RESET, not in
     * TANGLED_ECHO. The quoted upper bounds match initialValue times maxLvl: combat:1 has 2 × 10 =
     * 20 for its 2%-20%, and combat:7 has 5 × 15 = 75. combat:2, 4 and 5 hang off combat:1, and
     * combat:6, 7 and 8 hang off combat:3, placed roughly 44 units from their parent.
     */
    public static final CategoryInfo COMBAT = put(keepForReset(CategoryInfo.builder().id("combat").category(Branches.COMBAT)
            .skill(SkillInfo.builder().id("combat:1").x(404).y(-200).category(Branches.COMBAT).initialValue(2).maxLvl(10).reqUpPoints(2).reqPoints(3).image(ImageType.ITEM, "minecraft:wooden_sword").description("Увеличивает урон от ближнего боя на 2%-20%.").build())
            .skill(SkillInfo.builder().id("combat:2").x(400).y(-156).category(Branches.COMBAT).initialValue(2).maxLvl(6).reqUpPoints(2).reqPoints(2).image(ImageType.TEXTURE, "etheria:textures/gui/heart.png").parents("combat:1").description("Увеличивает максимум здоровья на 1-6 сердца.").build())
            .skill(SkillInfo.builder().id("combat:3").x(404).y(-112).category(Branches.COMBAT).initialValue(2).maxLvl(20).reqUpPoints(2).reqPoints(4).image(ImageType.ITEM, "minecraft:shield").parents("combat:2").description("При получении урона шанс на снижение входящего урона на 2%-40%.").build())
            .skill(SkillInfo.builder().id("combat:4").x(444).y(-196).category(Branches.COMBAT).initialValue(1).maxLvl(15).reqUpPoints(2).reqPoints(2).image(ImageType.ITEM, "minecraft:golden_sword").parents("combat:1").description("Увеличивает скорость атаки игрока на 1%-15%, если в главной руке находится меч.").build())
            .skill(SkillInfo.builder().id("combat:5").x(356).y(-204).category(Branches.COMBAT).initialValue(2).maxLvl(5).reqUpPoints(3).reqPoints(1).image(ImageType.ITEM, "minecraft:golden_axe").parents("combat:1").description("Увеличивает скорость атаки игрока на 2%-10%, если в главной руке находится топор.").build())
            .skill(SkillInfo.builder().id("combat:6").x(356).y(-108).category(Branches.COMBAT).initialValue(0.5f).maxLvl(8).reqUpPoints(4).reqPoints(4).image(ImageType.TEXTURE, "etheria:textures/gui/heart_sword.png").parents("combat:3").description("С шансом в 30% восстанавливает 1-4 при каждом успешном ударе.").build())
            .skill(SkillInfo.builder().id("combat:7").x(448).y(-112).category(Branches.COMBAT).initialValue(5).maxLvl(15).reqUpPoints(3).reqPoints(5).image(ImageType.ITEM, "minecraft:golden_boots").parents("combat:3").description("При успешном ударе с шансом в 5%-75% временно увеличивает скорость движения.").build())
            .skill(SkillInfo.builder().id("combat:8").x(404).y(-68).category(Branches.COMBAT).initialValue(3).maxLvl(15).reqUpPoints(3).reqPoints(6).image(ImageType.TEXTURE, "etheria:textures/gui/dodge_damage.png").parents("combat:3").description("С шансом в 3%-45 урон будет проигнорирован.").build())
            .build()
        ));

    /**
     * Registers under a key chosen by the caller, which may differ from leveling.getId().
     * HashMap.put replaces any tree already stored under the same key, so with a duplicate key
     * only the last tree is kept.
     */
    public static CategoryInfo put(String id, CategoryInfo leveling) {
        CATEGORYS.put(id, leveling);
        return leveling;
    }
    /**
     * Keys by the tree's own id, the form used for mining and combat. A repeated id overwrites the
     * earlier entry in the same way.
     */
    public static CategoryInfo put(CategoryInfo leveling) {
        CATEGORYS.put(leveling.getId(), leveling);
        // Returning the same instance lets put(keepForReset(...)) register one object in both maps
        // and still hand it to the COMBAT field.
        return leveling;
    }

    /**
     * Follows the same store-and-return pattern, but for TANGLED_ECHO. hydro_tree is the only tree
     * passed here.
     */
    public static CategoryInfo putTangledEcho(CategoryInfo leveling) {
        TANGLED_ECHO.put(leveling.getId(), leveling);
        return leveling;
    }

    /**
     * Called on every tree before its other register call. RESET therefore holds the very same
     * instance that CATEGORYS or TANGLED_ECHO holds, since only the reference is stored.
     */
    public static CategoryInfo keepForReset(CategoryInfo data) {
        RESET.put(data.getId(), data);
        return data;
    }
    /**
     * Public, so it can run again after loading. Each call creates fresh hydro and mining trees;
     * because the ids repeat, they replace the earlier entries in the maps they were stored in
     * rather than adding new ones. COMBAT is built outside this method and is not rebuilt.
     */
    public static void build() {
        // hydro:1 to hydro:5 form one chain along y=0, each 44 units right of its parent (120,
        // 164, 208, 252, 296). hydro:6 and hydro:7 branch from hydro:1 at y=44 and are marked
        // blocked. Every hydro skill has maxLvl 3 and exactly three levelValues, for example 30,
        // 60 and 100 for hydro:1. Unlike the combat skills, they set no initialValue.
        putTangledEcho(keepForReset(CategoryInfo.builder().id("hydro_tree")
                        .category(Branches.MAGIC)
                        .skill(SkillInfo.builder().id("hydro:1").x(120).y(0).category(Branches.MAGIC).maxLvl(3)
                                .levelValues(30f, 60f, 100f)
                                .reqPoints(1).reqUpPoints(10).echo(true).image(ImageType.ITEM, "etheria:mirror_tear")
                                .description("breath")
                                .build())
                        .skill(SkillInfo.builder().id("hydro:2").x(164).y(0).category(Branches.MAGIC).reqUpPoints(4).maxLvl(3)
                                .levelValues(15f, 35f, 50f)
                                .reqPoints(2).parents("hydro:1").echo(true).image(ImageType.ITEM, "etheria:tide_crystal")
                                .description("swim speed")
                                .build())
                        .skill(SkillInfo.builder().id("hydro:3").x(208).y(0).category(Branches.MAGIC).echo(true).maxLvl(3)
                                .levelValues(5f, 10f, 30f)
                                .reqPoints(2).reqUpPoints(5).parents("hydro:2").image(ImageType.ITEM, "etheria:enigma_anchor")
                                .description("enigma bar")
                                .build())
                        .skill(SkillInfo.builder().id("hydro:4").x(252).y(0).category(Branches.MAGIC).echo(true).maxLvl(3)
                                .levelValues(3f, 4f, 5f)
                                .reqPoints(1).parents("hydro:3").reqUpPoints(2).image(ImageType.ITEM, "etheria:congealed_source")
                                .description("source coral")
                                .build())
                        .skill(SkillInfo.builder().id("hydro:5").x(296).y(0).category(Branches.MAGIC).echo(true).maxLvl(3)
                                .levelValues(10f, 15f, 30f)
                                .reqPoints(1).parents("hydro:4").reqUpPoints(3).image(ImageType.ITEM, "etheria:tide_caller")
                                .description("+hydro damage in water")
                                .build())
                        .skill(SkillInfo.builder().id("hydro:6").x(186).y(44).category(Branches.MAGIC).maxLvl(3)
                                .levelValues(10f, 15f, 30f)
                                .reqPoints(2).parents("hydro:1").blocked(true).echo(true).image(ImageType.ITEM, "etheria:enigma_orb")
                                .description("wip")
                                .build())
                        .skill(SkillInfo.builder().id("hydro:7").x(230).y(44).category(Branches.MAGIC).maxLvl(3)
                                .levelValues(10f, 15f, 30f)
                                .reqPoints(2).parents("hydro:6").blocked(true).echo(true).image(ImageType.ITEM, "etheria:tangled_echo")
                                .description("wip")
                                .build())
                        .build()
        ));
        // Only mining:1 and mining:2 carry a condition, a STAT check on mining with thresholds 10
        // and 20. mining:1 to 4, 8, 11 and 21 set no maxLvl, and only mining:6 sets reqUpPoints,
        // so the rest rely on whatever defaults the builder supplies. Each parents id names a
        // skill listed earlier in this tree.
        put(keepForReset(CategoryInfo.builder().id("mining").category(Branches.MINING)
                .skill(SkillInfo.builder().id("mining:1").x(0).y(0).category(Branches.MINING).condition(ConditionType.STAT, "mining", 10)
                        .reqPoints(1).image(ImageType.ITEM, "minecraft:wooden_pickaxe").description("Увеличивает скорость копания на 5%.").build())
                .skill(SkillInfo.builder().id("mining:2").x(44).y(4).category(Branches.MINING).condition(ConditionType.STAT, "mining", 20)
                        .reqPoints(1).parents("mining:1").image(ImageType.ITEM, "minecraft:stone_pickaxe").description("При использовании кирки во второй руке, с шансом в 10% ускоряет добычу блоков.").build())
                .skill(SkillInfo.builder().id("mining:3").x(88).y(-4).category(Branches.MINING).reqPoints(2).parents("mining:2").image(ImageType.ITEM, "minecraft:iron_pickaxe").description("Снижает расход прочности инструментов при добыче на 15%.").build())
                .skill(SkillInfo.builder().id("mining:4").x(132).y(4).category(Branches.MINING).reqPoints(6).parents("mining:3").image(ImageType.ITEM, "minecraft:diamond_pickaxe").description("Инструменты теряют прочность на 30% медленнее.").build())
                .skill(SkillInfo.builder().id("mining:5").x(-4).y(-44).category(Branches.MINING).reqPoints(1).parents("mining:1").initialValue(5).maxLvl(24).image(ImageType.ITEM, "minecraft:gold_nugget").description("Шанс 1%s%% получить дополнительный самородок при добыче золотых руд.").build())
                .skill(SkillInfo.builder().id("mining:6").x(-4).y(-88).category(Branches.MINING).reqPoints(3).parents("mining:5").initialValue(1).maxLvl(20).reqUpPoints(2).image(ImageType.ITEM, "minecraft:experience_bottle").description("Шанс получить 1%2% единиц опыта при добыче руд.").build())
                .skill(SkillInfo.builder().id("mining:7").x(44).y(-44).category(Branches.MINING).reqPoints(2).parents("mining:5").initialValue(2).maxLvl(20).image(ImageType.TEXTURE, "etheria:textures/gui/heal.png").description("Шанс 1%s%% восполнить 1 сердце жизни при добычи руды.").build())
                .skill(SkillInfo.builder().id("mining:8").x(84).y(-44).category(Branches.MINING).reqPoints(5).parents("mining:3").image(ImageType.ITEM, "minecraft:stone").description("Позволяет добывать блоки с радиусом 3 на 1 с помощью кирки.").build())
                .skill(SkillInfo.builder().id("mining:9").x(84).y(44).category(Branches.MINING).reqPoints(4).parents("mining:3").initialValue(2).maxLvl(8).image(ImageType.ITEM, "minecraft:diamond").description("Шанс 1%s%% получить удвоенную добычу алмазов.").build())
                .skill(SkillInfo.builder().id("mining:10").x(88).y(88).category(Branches.MINING).reqPoints(7).parents("mining:9").initialValue(2).maxLvl(5).image(ImageType.ITEM, "minecraft:netherite_scrap").description("Шанс 1%s%% получить удвоенную добычу незерита.").build())
                .skill(SkillInfo.builder().id("mining:11").x(132).y(44).category(Branches.MINING).reqPoints(7).parents("mining:4").image(ImageType.ITEM, "minecraft:obsidian").description("Расширяет возможности кирки, добавляя способность добывать блоки с радиусом 3 на 3.").build())
                .skill(SkillInfo.builder().id("mining:15").x(4).y(44).category(Branches.MINING).reqPoints(2).parents("mining:1").initialValue(2).maxLvl(12).image(ImageType.ITEM, "minecraft:wooden_shovel").description("С шансом 1%s%% дает эффект спешки на короткое время.").build())
                .skill(SkillInfo.builder().id("mining:16").x(-4).y(88).category(Branches.MINING).reqPoints(4).parents("mining:15").initialValue(0.4f).maxLvl(2).image(ImageType.ITEM, "minecraft:golden_shovel").description("С шансом 1%s% за каждый добытый блок лопатой получить случайный предмет из сундука сокровищ.").build())
                .skill(SkillInfo.builder().id("mining:20").x(-44).y(4).category(Branches.MINING).reqPoints(1).parents("mining:1").initialValue(2).maxLvl(8).image(ImageType.ITEM, "minecraft:stone_axe").description("С шансом 1%s%% при использовании топора дает эффект спешки на короткое время.").build())
                .skill(SkillInfo.builder().id("mining:21").x(-44).y(44).category(Branches.MINING).reqPoints(1).parents("mining:20").image(ImageType.ITEM, "minecraft:oak_log").description("С шансом 1%s% добытое дерево топором удваивается.").build())
                .skill(SkillInfo.builder().id("mining:22").x(-88).y(4).category(Branches.MINING).reqPoints(3).parents("mining:20").initialValue(3).maxLvl(12).image(ImageType.ITEM, "minecraft:charcoal").description("С шансом 1%s% может выпасть древесный уголь при добычи дерева топором.").build())
                .build()
        ));
    }
}
