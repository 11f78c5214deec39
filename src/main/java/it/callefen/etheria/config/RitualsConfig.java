/*
 * Saves every registered ritual to a JSON file under the config folder and registers rituals back
 * from it. construct turns each RitualData from RitualRegistry into a flat RitualConfigData whose
 * main ingredient, ingredients and runes are strings, and load rebuilds RitualData from those
 * records and registers each one. toConfigData and fromConfigData are the two directions of that
 * mapping. The ritual result is reduced to the RitualConfigResult enum plus an item id so it can
 * be stored as plain data.
 */
package it.callefen.etheria.config;

import it.callefen.etheria.config.base.BaseConfig;
import it.callefen.etheria.items.RuneItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.rituals.RitualRegistry;
import it.callefen.etheria.magic.rituals.RitualResult;
import it.callefen.etheria.magic.rituals.data.RitualData;
import it.callefen.etheria.magic.rituals.data.RitualDifficulty;
import it.callefen.etheria.magic.rituals.results.CreateItemResult;
import it.callefen.etheria.magic.rituals.results.EmblemResult;
import it.callefen.etheria.magic.rituals.results.EnigmaResult;
import it.callefen.etheria.magic.rituals.results.KorLunarLevelUp;
import it.callefen.etheria.magic.rituals.results.LandPortalResult;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.utils.ItemUtils;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.world.item.Item;
import net.minecraftforge.fml.loading.FMLPaths;

public class RitualsConfig extends BaseConfig<RitualsConfig.Data> {

    @Override
    public Path path() {
        return FMLPaths.CONFIGDIR.get().resolve("etheria/ritual_config.json");
    }

    @Override
    public RitualsConfig.Data construct() {
        // Keyed by each ritual's own id, so two registry entries sharing an id would leave only
        // the last one.
        Map<String, RitualsConfig.Data.RitualConfigData> info = new HashMap<>();
        for (RitualData data : RitualRegistry.getAllRituals().values()) {
            info.put(data.getId(), toConfigData(data));
        }

        return new RitualsConfig.Data(info);
    }

    @Override
    public void load(RitualsConfig.Data data) {
        for (RitualsConfig.Data.RitualConfigData ritual : data.info.values()) {
            // Registers under the id stored inside each record, not under the map key, so editing
            // only a key in the file changes nothing.
            RitualRegistry.registerRitual(ritual.id, fromConfigData(ritual));
        }
    }

    @Override
    protected Class<Data> getType() {
        return Data.class;
    }

    public static class Data {

        public Map<String, RitualsConfig.Data.RitualConfigData> info;

        public Data(Map<String, RitualsConfig.Data.RitualConfigData> info) {
            this.info = info;
        }

        /**
         * Lombok generates the accessors; for the boolean isEnigma field they are isEnigma and
         * setEnigma, which is why toConfigData calls setEnigma.
         */
        @lombok.Data
        public static class RitualConfigData {
            /**
             * These initial values are what a new record holds before toConfigData overwrites each
             * field.
             */
            private String id = "";
            private int requiredLevel = 0;
            private int requiredEther = 10;
            private boolean isEnigma = false;
            private float crashChance = 0.f;
            private String description = "";
            private String mainIngredient = "";
            private Map<String, String> ingredients = new HashMap<>();
            private Map<String, String> runes = new HashMap<>();
            private Element element = Element.ETHER;
            private RitualDifficulty ritualDifficulty = RitualDifficulty.BASIC;

            private RitualConfigResult result = RitualConfigResult.CREATE_ITEM; // A semplice enum per la serializzazione
            private String resultItem = ""; // Es: <domain>:<location>
        }

        public enum RitualConfigResult {
            CREATE_ITEM, KOR_LUNAR, ENIGMA, EMBLEM, PORTAL
        }
    }

    public static RitualsConfig.Data.RitualConfigData toConfigData(RitualData data) {
        RitualsConfig.Data.RitualConfigData config = new RitualsConfig.Data.RitualConfigData();
        config.setId(data.getId());
        config.setRequiredLevel(data.getRequiredLevel());
        config.setRequiredEther(data.getRequiredEther());
        config.setEnigma(data.isEnigma());
        config.setCrashChance(data.getCrashChance());
        config.setDescription(data.getDescription());
        config.setMainIngredient(ItemUtils.serialize(data.getMainIngredient()));
        // A null ingredient map becomes an empty map; otherwise each value is serialized with
        // ItemUtils.serialize, and Collectors.toMap throws if any serialized value is null.
        config.setIngredients(data.getIngredients() != null ?
                data.getIngredients().entrySet().stream()
                        .collect(Collectors.toMap(Map.Entry::getKey, e -> ItemUtils.serialize(e.getValue()))) :
                new HashMap<>()
        );
        // Runes are stored by item id string only, so fromConfigData must resolve them back to
        // RuneItem instances.
        config.setRunes(data.getRunes() != null ?
                data.getRunes().entrySet().stream()
                        .collect(Collectors.toMap(Map.Entry::getKey, e -> ItemUtils.getIdString(e.getValue()))) :
                new HashMap<>()
        );
        config.setElement(data.getElement());
        config.setRitualDifficulty(data.getRitualDifficulty());

        config.setResult(toConfigResult(data.getResult()));
        // Stored for every result kind, including the ones whose rebuild in fromConfigResult
        // ignores the item id.
        config.setResultItem(ItemUtils.getIdString(data.getResult().getResultItem().m_41720_()));
        return config;
    }

    public static RitualData fromConfigData(RitualsConfig.Data.RitualConfigData config) {
        return RitualData.builder(config.getId())
                .requiredLevel(config.getRequiredLevel())
                .requiredEther(config.getRequiredEther())
                .isEnigma(config.isEnigma())
                .crashChance(config.getCrashChance())
                .description(config.getDescription())
                .mainIngredient(ItemUtils.deserialize(config.getMainIngredient()))
                .ingredients(config.getIngredients() != null ?
                        config.getIngredients().entrySet().stream()
                                .collect(Collectors.toMap(Map.Entry::getKey, e -> ItemUtils.deserialize(e.getValue()))) :
                        new HashMap<>()
                )
                .runes(config.getRunes() != null ?
                        config.getRunes().entrySet().stream()
                                .collect(Collectors.toMap(Map.Entry::getKey, e -> {
                                    Item item = ItemUtils.byIdString(e.getValue());
                                    // Any id that does not resolve to a RuneItem, for example the
                                    // id of a plain ingredient, is replaced by the wisdom rune
                                    // instead of failing the load.
                                    return item instanceof RuneItem runeItem ? runeItem : (RuneItem) ItemRegistry.RUNE_WISDOM.get();
                                })) :
                        new HashMap<>()
                )
                .element(config.getElement())
                .ritualDifficulty(config.getRitualDifficulty())
                .result(fromConfigResult(config, config.getResultItem()))
                .build();
    }

    // Helper per convertire RitualResult in enum base
    private static RitualsConfig.Data.RitualConfigResult toConfigResult(RitualResult result) {
        // Checks run in this order and the first match wins; any other result type falls through
        // to CREATE_ITEM, so after a save and reload it comes back as a CreateItemResult built
        // from resultItem.
        if (result instanceof CreateItemResult) return RitualsConfig.Data.RitualConfigResult.CREATE_ITEM;
        if (result instanceof EnigmaResult) return RitualsConfig.Data.RitualConfigResult.ENIGMA;
        if (result instanceof KorLunarLevelUp) return RitualsConfig.Data.RitualConfigResult.KOR_LUNAR;
        if (result instanceof EmblemResult) return RitualsConfig.Data.RitualConfigResult.EMBLEM;
        if (result instanceof LandPortalResult) return RitualsConfig.Data.RitualConfigResult.PORTAL;
        // fallback
        return RitualsConfig.Data.RitualConfigResult.CREATE_ITEM;
    }

    // Helper per la deserializzazione
    private static RitualResult fromConfigResult(RitualsConfig.Data.RitualConfigData configResult, String itemId) {
        // Only CREATE_ITEM and ENIGMA use itemId, each building its item value through m_7968_;
        // EMBLEM takes the ritual's element, and KOR_LUNAR and PORTAL need no data. A null result
        // field makes this switch throw a NullPointerException.
        return switch (configResult.getResult()) {
            case CREATE_ITEM -> new CreateItemResult(ItemUtils.byIdString(itemId).m_7968_());
            case ENIGMA -> new EnigmaResult(ItemUtils.byIdString(itemId).m_7968_());
            case KOR_LUNAR -> new KorLunarLevelUp();
            case EMBLEM -> new EmblemResult(configResult.getElement());
            case PORTAL -> new LandPortalResult();
        };
    }

}
