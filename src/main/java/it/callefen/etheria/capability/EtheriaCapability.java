/*
 * Holds the Etheria state for one holder: elements, spells and cooldowns, chapters, skills, stars,
 * branch XP and levels, artifacts, loom rolls, ability timestamps and progress flags. It converts
 * that state to and from a CompoundTag. serializeNBT lets NbtUtils write the @AutoSerialize
 * fields, then writes every other collection by hand under fixed keys, and deserializeNBT reads
 * the same keys back in a set order. Loading reconciles saved data with the current definitions in
 * SpellsUtils, MageMiconStorage and SkillStorage: spells with unknown ids are dropped, and missing
 * spells, stars and skills are added with default values. The nested Provider owns one instance
 * and exposes it as the CapabilityRegistry.ETHERIA capability.
 */
package it.callefen.etheria.capability;

import it.callefen.etheria.artifacts.data.ArtifactSet;
import it.callefen.etheria.leveling.SkillStorage;
import it.callefen.etheria.leveling.data.Branches;
import it.callefen.etheria.leveling.data.CategoryInfo;
import it.callefen.etheria.leveling.data.SkillData;
import it.callefen.etheria.leveling.data.SkillInfo;
import it.callefen.etheria.magemicon.MageMiconStorage;
import it.callefen.etheria.magemicon.data.ConstellationInfo;
import it.callefen.etheria.magemicon.data.StarData;
import it.callefen.etheria.magemicon.data.StarInfo;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.loom.data.LoomType;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.spells.Spell;
import it.callefen.etheria.magic.spells.SpellsCooldown;
import it.callefen.etheria.magic.spells.data.SpellData;
import it.callefen.etheria.magic.spells.utils.SpellsUtils;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.utils.NbtUtils;
import it.callefen.etheria.utils.annotations.AutoSerialize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.NotNull;

/**
 * Getters return the live collections and arrays, not copies, so a caller that mutates them
 * changes what is saved next. Setters replace the stored reference outright.
 */
public class EtheriaCapability implements INBTSerializable<CompoundTag> {
    @AutoSerialize boolean metricFirstEtherMined = false;
    @AutoSerialize boolean metricFirstRitualDone = false;
    @AutoSerialize boolean metricAerolithKilled = false;
    @AutoSerialize boolean metricCradleEntered = false;
    @AutoSerialize boolean metricAbyssReached = false;
    /**
     * Timestamp of the last ether blast; this class only stores, saves and compares it, and the
     * unit is whatever callers pass in.
     */
    @AutoSerialize private long lastEtherBlastTime = 0;

    /**
     * Artifact stacks keyed by an integer id. The field is not annotated, so it is written by hand
     * as a list of {id, item} compounds and fully rebuilt on load.
     */
    Map<Integer, ItemStack> artifacts = new HashMap<>();
    /**
     * Annotated, unlike learnedElements and activeElements, so it is left to NbtUtils rather than
     * to the lower-case name lists written below.
     */
    @AutoSerialize List<Element> artifactsElements = new ArrayList<>();

    /**
     * Spell state keyed by spell id. On load, entries whose id is not in
     * SpellsUtils.getDataSpells() are dropped, and any known id that is still missing is filled
     * with a default.
     */
    Map<String, Spell> spells = new HashMap();
    /**
     * Cooldown per spell id, held to the same id set as spells by the same pruning and filling on
     * load.
     */
    Map<String, SpellsCooldown> spellsCooldown = new HashMap();
    /**
     * Unlocked chapters; duplicates are kept out only when chapters are added through putChapter.
     */
    List<Chapter> chapters = new ArrayList<>();

    /**
     * Learned elements, saved as lower-case names. Neither learnElement nor loading ever stores
     * NONE or a duplicate.
     */
    List<Element> learnedElements = new ArrayList<>();
    /**
     * Active elements. activateElement only admits learned ones, and unlearnElement removes an
     * element from here first.
     */
    List<Element> activeElements = new ArrayList<>();

    /**
     * Skill entries; both load and save top this list up with every skill id defined in
     * SkillStorage.
     */
    List<SkillData> skills = new ArrayList<>();

    /**
     * Star entries; both load and save top this list up with every star id from the
     * MageMiconStorage constellations.
     */
    List<StarData> stars = new ArrayList<>();

    /**
     * Branch XP indexed by Branches ordinal. The array length is fixed at construction from the
     * number of branches.
     */
    int[] smXp = new int[Branches.values().length];
    /**
     * Branch levels, indexed the same way as smXp and saved under per-branch keys.
     */
    int[] smLevels = new int[Branches.values().length];

    @AutoSerialize Map<String,Integer> seersNote = new HashMap<>();

    @AutoSerialize boolean isNearSource = false;

    @AutoSerialize int skillPoints = 0;
    @AutoSerialize int tangledEcho = 0;

    @AutoSerialize boolean isLoomHud = false;
    /**
     * Current loom stack. It is not annotated, so it is written under the key "lootItem" and
     * overwritten on load only when that stored stack is non-empty.
     */
    ItemStack loomItem = ItemStack.f_41583_;
    /**
     * Rarity tier of the current loom roll; it stays COMMON until set.
     */
    @AutoSerialize LoomType loomRoll = LoomType.COMMON;
    /**
     * Per-tier roll counters, stored and compared as plain ints.
     */
    @AutoSerialize int legendaryRolls = 0;
    @AutoSerialize int epicRolls = 0;
    @AutoSerialize int mythicRolls = 0;
    @AutoSerialize int commonRolls = 0;
    @AutoSerialize Map<String, Integer> activeSpells = new HashMap<>(); // Id, Time

    @AutoSerialize int freezingTime = 0; // bash kor skill
    @AutoSerialize int korLunar = 0; // bash kor charge

    @AutoSerialize boolean first = false; // first income in etheia
    @AutoSerialize boolean firstEtheraLands = false; // first etherea lands income in etheia

    @AutoSerialize private int aeroWindCharges = 0;

    @AutoSerialize private long lastCheatDeathTime = 0;

    // Ability Cooldown timestamps
    @AutoSerialize private long lastPyroSupernovaTime = 0;
    @AutoSerialize private long lastHydroRingTime = 0;
    @AutoSerialize private long lastHydroHealTime = 0;
    @AutoSerialize private long lastParadoxBlackHoleTime = 0;

    @Override
    public CompoundTag serializeNBT()
    {
        // Fields without @AutoSerialize are added to this same compound below, each under a fixed
        // key that deserializeNBT reads back.
        CompoundTag compoundTag = NbtUtils.serialize(this);

        // The loom stack goes into a fresh compound under "lootItem". deserializeNBT reads that
        // exact key, so both sides must change together.
        CompoundTag loomItem = new CompoundTag();
        this.loomItem.m_41739_(loomItem);
        compoundTag.m_128365_("lootItem", loomItem);

        ListTag cooldownTag = new ListTag();
        // Iterates a copy of the cooldown map, so changes to the live map during the loop cannot
        // disturb the iteration. Null values are skipped and map keys are not written, because
        // each cooldown carries its own id.
        Map<String, SpellsCooldown> hashMap = new HashMap<>(spellsCooldown);

        for (SpellsCooldown data : hashMap.values())
        {
            if (data != null) cooldownTag.add(data.serializeNBT());
        }

        compoundTag.m_128365_("cooldownSpells", cooldownTag);

        // Chapters are written only when the list reference is non-null. If the key is absent,
        // reading leaves the current chapters untouched.
        if (chapters != null)
        {
            ListTag listTag = new ListTag();

            for (Chapter chapter : chapters)
            {
                if (chapter != null) listTag.add(chapter.serializeNBT());
            }

            compoundTag.m_128365_("chapters", listTag);
        }

        // --- Salva gli Elementi come Lista di Stringhe ---
        if (learnedElements != null) {
            ListTag listTag = new ListTag();
            // Elements are stored by lower-case enum name using Locale.ROOT, so a constant NAME is
            // saved as "name"; NONE and nulls are dropped. Reading upper-cases the string again to
            // find the constant.
            for (Element el : learnedElements) {
                if (el != null && el != Element.NONE) {
                    listTag.add(StringTag.m_129297_(el.name().toLowerCase(Locale.ROOT)));
                }
            }
            compoundTag.m_128365_("learnedElements", listTag);
        }
        if (activeElements != null) {
            // Uses the same encoding as learned elements, under its own key and with no legacy
            // fallback on read.
            ListTag listTag = new ListTag();
            for (Element el : activeElements) {
                if (el != null && el != Element.NONE) {
                    listTag.add(StringTag.m_129297_(el.name().toLowerCase(Locale.ROOT)));
                }
            }
            compoundTag.m_128365_("activeElements", listTag);
        }

        ListTag spellsTag = new ListTag();
        // Spells are copied and written like cooldowns: one compound per non-null value, each
        // carrying its own id.
        Map<String,Spell> hashMap1 = new HashMap<>(spells);
        for (Spell data : hashMap1.values())
        {
            if(data!=null){
                spellsTag.add(data.serializeNBT());
            }
        }
        compoundTag.m_128365_("spells", spellsTag);

        ListTag artifactsList = new ListTag();
        // Each artifact becomes a compound holding the integer key under "id" and the saved stack
        // under "item".
        for (Map.Entry<Integer, ItemStack> entry : artifacts.entrySet()) {
            CompoundTag artifactTag = new CompoundTag();
            artifactTag.m_128405_("id", entry.getKey());
            artifactTag.m_128365_("item", entry.getValue().m_41739_(new CompoundTag()));
            artifactsList.add(artifactTag);
        }
        compoundTag.m_128365_("artifacts", artifactsList);

        // Both helper calls can append default entries to the live skills and stars lists before
        // writing them.
        compoundTag.m_128365_("skills", serializeSkillsList());

        compoundTag.m_128365_("stars", serializeStarsList());

        // Branch XP and level use keys built from the lower-cased branch name plus "smXp" or
        // "smLvl". If a Branches constant is renamed, its old keys are no longer read and that
        // branch loads as 0.
        for (Branches skill : Branches.values())
        {
            compoundTag.m_128405_(skill.name().toLowerCase() + "smXp", smXp[skill.ordinal()] );
            compoundTag.m_128405_(skill.name().toLowerCase() + "smLvl", smLevels[skill.ordinal()] );
        }

        return compoundTag;
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {

        // Runs first, so the annotated fields are in place before the hand-read keys below are
        // applied on top.
        NbtUtils.deserialize(this, nbt);

        // Only a non-empty stored stack replaces loomItem. If the key is missing or holds an empty
        // stack, the current value stays.
        if (nbt.m_128423_("lootItem") instanceof CompoundTag tag) {
            if(!ItemStack.m_41712_(tag).m_41619_()) loomItem = ItemStack.m_41712_(tag);
        }
        // The current spell definitions drive both pruning and back-filling; any id not in this
        // list is treated as unknown.
        List<SpellData> defaultSpellData = SpellsUtils.getDataSpells();
        // Pruning runs before reading, so stale ids are removed even when the saved compound has
        // no spell or cooldown list.
        spells.keySet().removeIf(spellId -> defaultSpellData.stream().noneMatch(spellData -> spellData.getId().equals(spellId)));
        spellsCooldown.keySet().removeIf(spellId -> defaultSpellData.stream().noneMatch(spellData -> spellData.getId().equals(spellId)));
        // Tag type 9 is a list and type 10 a compound, so this reads a list of compounds. When the
        // key is present, the map is rebuilt from that list alone, skipping tags whose "id"
        // matches no known spell.
        if (nbt.m_128425_("cooldownSpells", 9)) {
            ListTag listTag = nbt.m_128437_("cooldownSpells", 10);
            Map<String, SpellsCooldown> hashMap = new HashMap<>();
            for(Tag tag : listTag) {
                CompoundTag compoundTag = (CompoundTag)tag;
                if(defaultSpellData.stream().noneMatch(spellData -> spellData.getId().equals(compoundTag.m_128461_("id")))) continue;
                SpellsCooldown data = new SpellsCooldown();
                data.deserializeNBT(compoundTag);
                hashMap.put(data.getId(), data);
            }
            spellsCooldown.clear();
            spellsCooldown.putAll(hashMap);
        }
        // Spells follow the same rebuild-and-filter rule as cooldowns. If two tags share an id,
        // the later one wins in the map.
        if (nbt.m_128425_("spells", 9)) {
            ListTag listTag = nbt.m_128437_("spells", 10);
            Map<String, Spell> hashMap = new HashMap<>();
            for(Tag tag : listTag) {
                CompoundTag compoundTag = (CompoundTag)tag;
                if(defaultSpellData.stream().noneMatch(spellData -> spellData.getId().equals(compoundTag.m_128461_("id")))) continue;
                Spell data = new Spell();
                data.deserializeNBT(compoundTag);
                hashMap.put(data.getId(), data);
            }
            spells.clear();
            spells.putAll(hashMap);
        }

        // Chapters are replaced wholesale when the list exists and left as they were otherwise.
        // Unlike putChapter, this does not check for duplicates.
        if (nbt.m_128425_("chapters", 9)) {
            ListTag listTag = nbt.m_128437_("chapters", 10);

            chapters.clear();
            for(Tag tag : listTag) {
                CompoundTag compoundTag = (CompoundTag)tag;
                Chapter chapter = new Chapter();
                chapter.deserializeNBT(compoundTag);
                chapters.add(chapter);
            }
        }

        // --- LOGICA ELEMENTI CON MIGRAZIONE GLOBALE ---
        learnedElements.clear();

        // Provo a leggere i dati attuali (Lista di stringhe), altrimenti la vecchia chiave "elements"
        String learnedKey = nbt.m_128425_("learnedElements", 9) ? "learnedElements" : "elements";

        // Learned elements are always cleared first. They are then read from "learnedElements" or,
        // when that list is absent, from the legacy "elements" key; element type 8 makes this a
        // list of strings.
        if (nbt.m_128425_(learnedKey, 9)) {
            // ListTag di STRINGHE
            ListTag listTag = nbt.m_128437_(learnedKey, 8);
            for(Tag t : listTag) {
                try {
                    // An unknown name makes valueOf throw IllegalArgumentException, and that entry
                    // is skipped; NONE and repeats are dropped too. For a constant X, the list
                    // ["x","x","none"] yields just [X].
                    Element el = Element.valueOf(t.m_7916_().toUpperCase(Locale.ROOT));
                    if (el != Element.NONE && !learnedElements.contains(el)) {
                        learnedElements.add(el);
                    }
                } catch (IllegalArgumentException ignored) {}
            }
        }

        // Active elements are always cleared and read only from their current key. At this point
        // they are not checked against the learned list.
        activeElements.clear();
        if (nbt.m_128425_("activeElements", 9)) {
            ListTag listTag = nbt.m_128437_("activeElements", 8);
            for(Tag t : listTag) {
                try {
                    Element el = Element.valueOf(t.m_7916_().toUpperCase(Locale.ROOT));
                    if (el != Element.NONE && !activeElements.contains(el)) {
                        activeElements.add(el);
                    }
                } catch (IllegalArgumentException ignored) {}
            }
        }

        // Initialize newly added spells if they don't exist in the loaded map
        for (SpellData spellData : defaultSpellData) {
            String spellId = spellData.getId();
            if (spellId == null) continue;

            // computeIfAbsent keeps every loaded entry and adds defaults only for ids still
            // missing: a Spell built with 0, false, false and the definition's element, and a
            // SpellsCooldown built from the id.
            spells.computeIfAbsent(spellId, id -> new Spell(id, 0, false, false, spellData.getElement()));
            spellsCooldown.computeIfAbsent(spellId, SpellsCooldown::new);
        }

        // Artifacts are always cleared. A missing or wrong-typed key yields an empty list, so the
        // map then stays empty.
        artifacts.clear();
        ListTag artifactsList = nbt.m_128437_("artifacts", 10);
        for (int i = 0; i < artifactsList.size(); i++) {
            CompoundTag artifactTag = artifactsList.m_128728_(i);
            int id = artifactTag.m_128451_("id");
            ItemStack itemStack = ItemStack.m_41712_(artifactTag.m_128469_("item"));
            artifacts.put(id, itemStack);
        }

        for (Branches skill : Branches.values())
        {
            // A missing key reads as 0, so a branch with no saved keys starts at XP 0 and level 0.
            smXp[skill.ordinal()] = nbt.m_128451_(skill.name().toLowerCase() + "smXp");
            smLevels[skill.ordinal()] = nbt.m_128451_(skill.name().toLowerCase() + "smLvl");
        }


        // Saved stars replace the list only when the key exists. Otherwise the current entries are
        // kept and topped up below.
        if (nbt.m_128425_("stars", 9)) {
            ListTag skillsTag = nbt.m_128437_("stars", 10);

            List<StarData> newSkills = new ArrayList<>();
            for (Tag tag : skillsTag) {
                CompoundTag skillTag = (CompoundTag) tag;
                StarData data = new StarData();
                data.deserializeNBT(skillTag);
                newSkills.add(data);
            }

            stars.clear();
            stars.addAll(newSkills);
        }
        // Adds an inactive entry for every defined star id not already present, and adds every id
        // when the list is empty. Both branches give the same result: saved ids a, b against
        // definitions a, b, c end as a, b and an inactive c.
        for (ConstellationInfo info : MageMiconStorage.DATA.getConstellations().values()) {
            Map<String, StarInfo> defaultSkillData = info.getStars();
            for (StarInfo starInfo : defaultSkillData.values()) {
                String id = starInfo.getId();

                if(!stars.isEmpty()){
                    if(stars.stream().noneMatch(skill -> skill.getId() != null && skill.getId().equals(id))) {
                        StarData data = new StarData();
                        data.setId(id);
                        data.setActive(false);
                        stars.add(data);
                    };
                }else{
                    StarData data = new StarData();
                    data.setId(id);
                    data.setActive(false);
                    stars.add(data);
                }
            }
        }

        // Skills load the same way as stars: the list is replaced when the key is saved and kept
        // otherwise.
        if (nbt.m_128425_("skills", 9)) {
            ListTag skillsTag = nbt.m_128437_("skills", 10);

            List<SkillData> newSkills = new ArrayList<>();
            for (Tag tag : skillsTag) {
                CompoundTag skillTag = (CompoundTag) tag;
                SkillData data = new SkillData();
                data.deserializeNBT(skillTag);
                newSkills.add(data);
            }

            skills.clear();
            skills.addAll(newSkills);
        }

        // Skill definitions come from all categories plus the tangled-echo categories. Each id not
        // yet in the list is added unpurchased at level 0.
        List<CategoryInfo> map = new ArrayList<>(SkillStorage.CATEGORYS.values().stream().toList());
        map.addAll(SkillStorage.TANGLED_ECHO.values());
        for(CategoryInfo info : map){
            Map<String, SkillInfo> defaultSkillData = info.getSkills();
            for (SkillInfo skillData : defaultSkillData.values()) {
                String id = skillData.getId();

                if(!skills.isEmpty()){
                    if(skills.stream().noneMatch(skill -> skill.getId() != null && skill.getId().equals(id))) {
                        SkillData data = new SkillData();
                        data.setId(id);
                        data.setPurchased(false);
                        data.setLvl(0);
                        skills.add(data);
                    };
                }else{
                    SkillData data = new SkillData();
                    data.setId(id);
                    data.setPurchased(false);
                    data.setLvl(0);
                    skills.add(data);
                }
            }
        }

    }

    /**
     * Builds the skills list tag and, as a side effect, fills the live skills list. When the list
     * is empty it is seeded from every category. When no entry has id "combat:2", all COMBAT
     * skills are appended unpurchased at level 0.
     */
    private ListTag serializeSkillsList(){
        ListTag skillsTag = new ListTag();

        // Inside this block the first add makes the list non-empty, so every later id goes through
        // the duplicate check.
        if (skills.isEmpty()) {
            List<CategoryInfo> map = new ArrayList<>(SkillStorage.CATEGORYS.values().stream().toList());
            map.addAll(SkillStorage.TANGLED_ECHO.values());
            for(CategoryInfo info : map){
                Map<String, SkillInfo> defaultSkillData = info.getSkills();
                for (SkillInfo skillData : defaultSkillData.values()) {
                    String id = skillData.getId();
                    if(!skills.isEmpty()){
                        if(skills.stream().noneMatch(skill -> skill.getId() != null && skill.getId().equals(id))) {
                            SkillData data = new SkillData();
                            data.setId(id);
                            data.setPurchased(false);
                            data.setLvl(0);
                            skills.add(data);
                        };
                    }else{
                        SkillData data = new SkillData();
                        data.setId(id);
                        data.setPurchased(false);
                        data.setLvl(0);
                        skills.add(data);
                    }
                }
            }
        }

        // The id "combat:2" serves as the marker for whether the COMBAT skills are present. When
        // it is missing, the COMBAT entries are appended as they come, with no per-id check.
        boolean full = false;
        for(SkillData info: skills){
            if(info.getId().equals("combat:2")){
                full = true;
                break;
            }
        }
        if(!full){
            for(SkillInfo info: SkillStorage.COMBAT.getSkills().values()){
                SkillData data = new SkillData();
                data.setId(info.getId());
                data.setPurchased(false);
                data.setLvl(0);
                skills.add(data);
            }
        }

        // Writes from a copy of the list and skips null entries.
        List<SkillData> skillData = new ArrayList<>(skills);
        for (SkillData skill : skillData)
        {
            if(skill!=null){
                skillsTag.add(skill.serializeNBT());
            }
        }

        return skillsTag;
    }

    /**
     * Builds MageMiconStorage when its data is null or has no constellations. It then appends an
     * inactive entry to the live stars list for each missing star id, and writes a copy of that
     * list.
     */
    private ListTag serializeStarsList(){
        ListTag skillsTag = new ListTag();


        if (MageMiconStorage.DATA == null || MageMiconStorage.DATA.getConstellations().isEmpty())
        {
            MageMiconStorage.build();
        }
        for (ConstellationInfo info : MageMiconStorage.DATA.getConstellations().values()) {
            Map<String, StarInfo> defaultSkillData = info.getStars();
            for (StarInfo starInfo : defaultSkillData.values()) {
                String id = starInfo.getId();
                if(!stars.isEmpty()){
                    if(stars.stream().noneMatch(skill -> skill.getId() != null && skill.getId().equals(id))) {
                        StarData data = new StarData();
                        data.setId(id);
                        data.setActive(false);
                        stars.add(data);
                    };
                }else{
                    StarData data = new StarData();
                    data.setId(id);
                    data.setActive(false);
                    stars.add(data);
                }
            }
        }

        List<StarData> skillData = new ArrayList<>(stars);
        for (StarData data : skillData)
        {
            if(data!=null){
                skillsTag.add(data.serializeNBT());
            }
        }

        return skillsTag;
    }

    /**
     * Counts non-empty artifact stacks per set; stacks with no set are ignored. With three stacks
     * where two map to set A and one maps to none, the result is {A=2}.
     */
    public Map<ArtifactSet, Integer> getArtifactSetCounts() {
        Map<ArtifactSet, Integer> counts = new EnumMap<>(ArtifactSet.class);
        for (ItemStack stack : artifacts.values()) {
            if (stack != null && !stack.m_41619_()) {
                ArtifactSet set = ArtifactSet.getSetForArtifact(stack);
                if (set != null) {
                    counts.merge(set, 1, Integer::sum);
                }
            }
        }
        return counts;
    }

    /**
     * Sets absent from the counts give 0 rather than null.
     */
    public int getSetCount(ArtifactSet set) {
        return getArtifactSetCounts().getOrDefault(set, 0);
    }

    /**
     * Recounts all artifacts on every call. For example, 3 pieces of a set meet requiredPieces 2
     * or 3 but not 4, and a requiredPieces of 0 or less is always met.
     */
    public boolean hasSetBonus(ArtifactSet set, int requiredPieces) {
        return getSetCount(set) >= requiredPieces;
    }

    /**
     * Returns the live learned list, the same reference as getLearnedElements.
     */
    public List<Element> getElements() {
        return learnedElements;
    }

    public boolean isElementLearned(Element element) {
        return element != null && element != Element.NONE && learnedElements.contains(element);
    }

    /**
     * Returns true only when the element was added. Null, NONE and already learned elements leave
     * the list unchanged and return false.
     */
    public boolean learnElement(Element element) {
        if (element != null && element != Element.NONE && !learnedElements.contains(element)) {
            return learnedElements.add(element);
        }
        return false;
    }

    /**
     * Deactivates first, so removing a learned element also drops it from the active list. The
     * result says whether the element was in the learned list.
     */
    public boolean unlearnElement(Element element) {
        if (element == null) {
            return false;
        }
        deactivateElement(element);
        return learnedElements.remove(element);
    }

    public boolean isActiveElement(Element element) {
        return element != null && element != Element.NONE && activeElements.contains(element);
    }

    /**
     * Refuses null, NONE, unlearned and already active elements, so a duplicate never enters
     * through this path.
     */
    public boolean activateElement(Element element) {
        if (element == null || element == Element.NONE) {
            return false;
        }

        if (!isElementLearned(element)) {
            return false;
        }

        if (activeElements.contains(element)) {
            return false;
        }

        return activeElements.add(element);
    }

    /**
     * Returns whether the element was in the active list; nothing else is checked.
     */
    public boolean deactivateElement(Element element) {
        return activeElements.remove(element);
    }

    /**
     * Flips the element's state. A false result means nothing changed; for example, an unlearned
     * element cannot be switched on.
     */
    public boolean toggleActiveElement(Element element) {
        if (isActiveElement(element)) {
            return deactivateElement(element);
        }

        return activateElement(element);
    }

    public void clearActiveElements() {
        activeElements.clear();
    }

    /**
     * Indexed by Branches ordinal, so the slot a branch uses in memory follows the enum order,
     * while saved data is keyed by name.
     */
    public void setSmLevel(Branches skill, int level){
        smLevels[skill.ordinal()] = level;
    }

    public int getSmLevel(Branches skill){
        return smLevels[skill.ordinal()];
    }

    public void setSmXp(Branches skill, int xp){
        smXp[skill.ordinal()] = xp;
    }

    public int getSmXp(Branches skill){
        return smXp[skill.ordinal()];
    }

    /**
     * Does a linear scan with Chapter.equals. If an equal chapter is already present, it returns
     * false and the list stays unchanged.
     */
    public boolean putChapter(Chapter newChapter){
        for(Chapter chapter : chapters)
            if(chapter.equals(newChapter)) return false;
        return chapters.add(newChapter);
    }

    public boolean isMetricFirstEtherMined() { return metricFirstEtherMined; }
    public boolean isMetricFirstRitualDone() { return metricFirstRitualDone; }
    public boolean isMetricAerolithKilled() { return metricAerolithKilled; }
    public boolean isMetricCradleEntered() { return metricCradleEntered; }
    public boolean isMetricAbyssReached() { return metricAbyssReached; }
    public long getLastEtherBlastTime() { return lastEtherBlastTime; }
    public Map<Integer, ItemStack> getArtifacts() { return artifacts; }
    public List<Element> getArtifactsElements() { return artifactsElements; }
    public Map<String, Spell> getSpells() { return spells; }
    public Map<String, SpellsCooldown> getSpellsCooldown() { return spellsCooldown; }
    public List<Chapter> getChapters() { return chapters; }
    public List<Element> getLearnedElements() { return learnedElements; }
    public List<Element> getActiveElements() { return activeElements; }
    public List<SkillData> getSkills() { return skills; }
    public List<StarData> getStars() { return stars; }
    public int[] getSmXp() { return smXp; }
    public int[] getSmLevels() { return smLevels; }
    public Map<String, Integer> getSeersNote() { return seersNote; }
    public boolean isNearSource() { return isNearSource; }
    public int getSkillPoints() { return skillPoints; }
    public int getTangledEcho() { return tangledEcho; }
    public boolean isLoomHud() { return isLoomHud; }
    public ItemStack getLoomItem() { return loomItem; }
    public LoomType getLoomRoll() { return loomRoll; }
    public int getLegendaryRolls() { return legendaryRolls; }
    public int getEpicRolls() { return epicRolls; }
    public int getMythicRolls() { return mythicRolls; }
    public int getCommonRolls() { return commonRolls; }
    public Map<String, Integer> getActiveSpells() { return activeSpells; }
    public int getFreezingTime() { return freezingTime; }
    public int getKorLunar() { return korLunar; }
    public boolean isFirst() { return first; }
    public boolean isFirstEtheraLands() { return firstEtheraLands; }
    public int getAeroWindCharges() { return aeroWindCharges; }
    public long getLastCheatDeathTime() { return lastCheatDeathTime; }
    public long getLastPyroSupernovaTime() { return lastPyroSupernovaTime; }
    public long getLastHydroRingTime() { return lastHydroRingTime; }
    public long getLastHydroHealTime() { return lastHydroHealTime; }
    public long getLastParadoxBlackHoleTime() { return lastParadoxBlackHoleTime; }
    public void setMetricFirstEtherMined(boolean metricFirstEtherMined) { this.metricFirstEtherMined = metricFirstEtherMined; }
    public void setMetricFirstRitualDone(boolean metricFirstRitualDone) { this.metricFirstRitualDone = metricFirstRitualDone; }
    public void setMetricAerolithKilled(boolean metricAerolithKilled) { this.metricAerolithKilled = metricAerolithKilled; }
    public void setMetricCradleEntered(boolean metricCradleEntered) { this.metricCradleEntered = metricCradleEntered; }
    public void setMetricAbyssReached(boolean metricAbyssReached) { this.metricAbyssReached = metricAbyssReached; }
    public void setLastEtherBlastTime(long lastEtherBlastTime) { this.lastEtherBlastTime = lastEtherBlastTime; }
    /**
     * These setters store the passed reference as is, so the caller and this object go on sharing
     * the same collection.
     */
    public void setArtifacts(Map<Integer, ItemStack> artifacts) { this.artifacts = artifacts; }
    public void setArtifactsElements(List<Element> artifactsElements) { this.artifactsElements = artifactsElements; }
    public void setSpells(Map<String, Spell> spells) { this.spells = spells; }
    public void setSpellsCooldown(Map<String, SpellsCooldown> spellsCooldown) { this.spellsCooldown = spellsCooldown; }
    public void setChapters(List<Chapter> chapters) { this.chapters = chapters; }
    public void setLearnedElements(List<Element> learnedElements) { this.learnedElements = learnedElements; }
    public void setActiveElements(List<Element> activeElements) { this.activeElements = activeElements; }
    public void setSkills(List<SkillData> skills) { this.skills = skills; }
    public void setStars(List<StarData> stars) { this.stars = stars; }
    /**
     * Replacing these arrays bypasses the length set from Branches at construction; the indexed
     * accessors and serialization both index them by ordinal.
     */
    public void setSmXp(int[] smXp) { this.smXp = smXp; }
    public void setSmLevels(int[] smLevels) { this.smLevels = smLevels; }
    public void setSeersNote(Map<String, Integer> seersNote) { this.seersNote = seersNote; }
    public void setNearSource(boolean isNearSource) { this.isNearSource = isNearSource; }
    public void setSkillPoints(int skillPoints) { this.skillPoints = skillPoints; }
    public void setTangledEcho(int tangledEcho) { this.tangledEcho = tangledEcho; }
    public void setLoomHud(boolean isLoomHud) { this.isLoomHud = isLoomHud; }
    public void setLoomItem(ItemStack loomItem) { this.loomItem = loomItem; }
    public void setLoomRoll(LoomType loomRoll) { this.loomRoll = loomRoll; }
    public void setLegendaryRolls(int legendaryRolls) { this.legendaryRolls = legendaryRolls; }
    public void setEpicRolls(int epicRolls) { this.epicRolls = epicRolls; }
    public void setMythicRolls(int mythicRolls) { this.mythicRolls = mythicRolls; }
    public void setCommonRolls(int commonRolls) { this.commonRolls = commonRolls; }
    public void setActiveSpells(Map<String, Integer> activeSpells) { this.activeSpells = activeSpells; }
    public void setFreezingTime(int freezingTime) { this.freezingTime = freezingTime; }
    public void setKorLunar(int korLunar) { this.korLunar = korLunar; }
    public void setFirst(boolean first) { this.first = first; }
    public void setFirstEtheraLands(boolean firstEtheraLands) { this.firstEtheraLands = firstEtheraLands; }
    public void setAeroWindCharges(int aeroWindCharges) { this.aeroWindCharges = aeroWindCharges; }
    public void setLastCheatDeathTime(long lastCheatDeathTime) { this.lastCheatDeathTime = lastCheatDeathTime; }
    public void setLastPyroSupernovaTime(long lastPyroSupernovaTime) { this.lastPyroSupernovaTime = lastPyroSupernovaTime; }
    public void setLastHydroRingTime(long lastHydroRingTime) { this.lastHydroRingTime = lastHydroRingTime; }
    public void setLastHydroHealTime(long lastHydroHealTime) { this.lastHydroHealTime = lastHydroHealTime; }
    public void setLastParadoxBlackHoleTime(long lastParadoxBlackHoleTime) { this.lastParadoxBlackHoleTime = lastParadoxBlackHoleTime; }

    /**
     * Compares every field one by one: primitives with !=, collections and objects through
     * sameObject, and arrays element by element. canEqual lets a subclass refuse equality, which
     * keeps the relation symmetric.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof EtheriaCapability other)) return false;
        if (!other.canEqual(this)) return false;
        if (isMetricFirstEtherMined() != other.isMetricFirstEtherMined()) return false;
        if (isMetricFirstRitualDone() != other.isMetricFirstRitualDone()) return false;
        if (isMetricAerolithKilled() != other.isMetricAerolithKilled()) return false;
        if (isMetricCradleEntered() != other.isMetricCradleEntered()) return false;
        if (isMetricAbyssReached() != other.isMetricAbyssReached()) return false;
        if (getLastEtherBlastTime() != other.getLastEtherBlastTime()) return false;
        if (isNearSource() != other.isNearSource()) return false;
        if (getSkillPoints() != other.getSkillPoints()) return false;
        if (getTangledEcho() != other.getTangledEcho()) return false;
        if (isLoomHud() != other.isLoomHud()) return false;
        if (getLegendaryRolls() != other.getLegendaryRolls()) return false;
        if (getEpicRolls() != other.getEpicRolls()) return false;
        if (getMythicRolls() != other.getMythicRolls()) return false;
        if (getCommonRolls() != other.getCommonRolls()) return false;
        if (getFreezingTime() != other.getFreezingTime()) return false;
        if (getKorLunar() != other.getKorLunar()) return false;
        if (isFirst() != other.isFirst()) return false;
        if (isFirstEtheraLands() != other.isFirstEtheraLands()) return false;
        if (getAeroWindCharges() != other.getAeroWindCharges()) return false;
        if (getLastCheatDeathTime() != other.getLastCheatDeathTime()) return false;
        if (getLastPyroSupernovaTime() != other.getLastPyroSupernovaTime()) return false;
        if (getLastHydroRingTime() != other.getLastHydroRingTime()) return false;
        if (getLastHydroHealTime() != other.getLastHydroHealTime()) return false;
        if (getLastParadoxBlackHoleTime() != other.getLastParadoxBlackHoleTime()) return false;
        if (!sameObject(getArtifacts(), other.getArtifacts())) return false;
        if (!sameObject(getArtifactsElements(), other.getArtifactsElements())) return false;
        if (!sameObject(getSpells(), other.getSpells())) return false;
        if (!sameObject(getSpellsCooldown(), other.getSpellsCooldown())) return false;
        if (!sameObject(getChapters(), other.getChapters())) return false;
        if (!sameObject(getLearnedElements(), other.getLearnedElements())) return false;
        if (!sameObject(getActiveElements(), other.getActiveElements())) return false;
        if (!sameObject(getSkills(), other.getSkills())) return false;
        if (!sameObject(getStars(), other.getStars())) return false;
        if (!Arrays.equals(getSmXp(), other.getSmXp())) return false;
        if (!Arrays.equals(getSmLevels(), other.getSmLevels())) return false;
        if (!sameObject(getSeersNote(), other.getSeersNote())) return false;
        if (!sameObject(getLoomItem(), other.getLoomItem())) return false;
        if (!sameObject(getLoomRoll(), other.getLoomRoll())) return false;
        if (!sameObject(getActiveSpells(), other.getActiveSpells())) return false;
        return true;
    }

    // Null-safe equality used by equals
    private static boolean sameObject(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * A subclass that adds state can override this to return false for plain EtheriaCapability
     * instances.
     */
    protected boolean canEqual(Object other) {
        return other instanceof EtheriaCapability;
    }

    /**
     * Hashes exactly the fields that equals compares, so equal objects get equal hashes. Booleans
     * contribute 79 or 97, and each step multiplies the running value by 59.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (isMetricFirstEtherMined() ? 79 : 97);
        result = result * PRIME + (isMetricFirstRitualDone() ? 79 : 97);
        result = result * PRIME + (isMetricAerolithKilled() ? 79 : 97);
        result = result * PRIME + (isMetricCradleEntered() ? 79 : 97);
        result = result * PRIME + (isMetricAbyssReached() ? 79 : 97);
        long lastEtherBlast = getLastEtherBlastTime();
        // Longs are folded by XORing the high and low halves. For example, 4294967297 (high 1, low
        // 1) folds to 0.
        result = result * PRIME + (int) (lastEtherBlast >>> 32 ^ lastEtherBlast);
        result = result * PRIME + (isNearSource() ? 79 : 97);
        result = result * PRIME + getSkillPoints();
        result = result * PRIME + getTangledEcho();
        result = result * PRIME + (isLoomHud() ? 79 : 97);
        result = result * PRIME + getLegendaryRolls();
        result = result * PRIME + getEpicRolls();
        result = result * PRIME + getMythicRolls();
        result = result * PRIME + getCommonRolls();
        result = result * PRIME + getFreezingTime();
        result = result * PRIME + getKorLunar();
        result = result * PRIME + (isFirst() ? 79 : 97);
        result = result * PRIME + (isFirstEtheraLands() ? 79 : 97);
        result = result * PRIME + getAeroWindCharges();
        long lastCheatDeath = getLastCheatDeathTime();
        result = result * PRIME + (int) (lastCheatDeath >>> 32 ^ lastCheatDeath);
        long lastPyroSupernova = getLastPyroSupernovaTime();
        result = result * PRIME + (int) (lastPyroSupernova >>> 32 ^ lastPyroSupernova);
        long lastHydroRing = getLastHydroRingTime();
        result = result * PRIME + (int) (lastHydroRing >>> 32 ^ lastHydroRing);
        long lastHydroHeal = getLastHydroHealTime();
        result = result * PRIME + (int) (lastHydroHeal >>> 32 ^ lastHydroHeal);
        long lastParadoxBlackHole = getLastParadoxBlackHoleTime();
        result = result * PRIME + (int) (lastParadoxBlackHole >>> 32 ^ lastParadoxBlackHole);
        result = result * PRIME + hashOf(getArtifacts());
        result = result * PRIME + hashOf(getArtifactsElements());
        result = result * PRIME + hashOf(getSpells());
        result = result * PRIME + hashOf(getSpellsCooldown());
        result = result * PRIME + hashOf(getChapters());
        result = result * PRIME + hashOf(getLearnedElements());
        result = result * PRIME + hashOf(getActiveElements());
        result = result * PRIME + hashOf(getSkills());
        result = result * PRIME + hashOf(getStars());
        result = result * PRIME + Arrays.hashCode(getSmXp());
        result = result * PRIME + Arrays.hashCode(getSmLevels());
        result = result * PRIME + hashOf(getSeersNote());
        result = result * PRIME + hashOf(getLoomItem());
        result = result * PRIME + hashOf(getLoomRoll());
        result = result * PRIME + hashOf(getActiveSpells());
        return result;
    }

    // Hash used by hashCode, 43 for null values
    private static int hashOf(Object value) {
        return value == null ? 43 : value.hashCode();
    }

    /**
     * Lists every field through its getter; collections print through their own toString and
     * arrays through Arrays.toString.
     */
    @Override
    public String toString() {
        return "EtheriaCapability(metricFirstEtherMined=" + isMetricFirstEtherMined() + ", metricFirstRitualDone="
                + isMetricFirstRitualDone() + ", metricAerolithKilled=" + isMetricAerolithKilled()
                + ", metricCradleEntered=" + isMetricCradleEntered() + ", metricAbyssReached=" + isMetricAbyssReached()
                + ", lastEtherBlastTime=" + getLastEtherBlastTime() + ", artifacts=" + getArtifacts()
                + ", artifactsElements=" + getArtifactsElements() + ", spells=" + getSpells() + ", spellsCooldown="
                + getSpellsCooldown() + ", chapters=" + getChapters() + ", learnedElements=" + getLearnedElements()
                + ", activeElements=" + getActiveElements() + ", skills=" + getSkills() + ", stars=" + getStars()
                + ", smXp=" + Arrays.toString(getSmXp()) + ", smLevels=" + Arrays.toString(getSmLevels())
                + ", seersNote=" + getSeersNote() + ", isNearSource=" + isNearSource() + ", skillPoints="
                + getSkillPoints() + ", tangledEcho=" + getTangledEcho() + ", isLoomHud=" + isLoomHud() + ", loomItem="
                + getLoomItem() + ", loomRoll=" + getLoomRoll() + ", legendaryRolls=" + getLegendaryRolls()
                + ", epicRolls=" + getEpicRolls() + ", mythicRolls=" + getMythicRolls() + ", commonRolls="
                + getCommonRolls() + ", activeSpells=" + getActiveSpells() + ", freezingTime=" + getFreezingTime()
                + ", korLunar=" + getKorLunar() + ", first=" + isFirst() + ", firstEtheraLands=" + isFirstEtheraLands()
                + ", aeroWindCharges=" + getAeroWindCharges() + ", lastCheatDeathTime=" + getLastCheatDeathTime()
                + ", lastPyroSupernovaTime=" + getLastPyroSupernovaTime() + ", lastHydroRingTime="
                + getLastHydroRingTime() + ", lastHydroHealTime=" + getLastHydroHealTime()
                + ", lastParadoxBlackHoleTime=" + getLastParadoxBlackHoleTime() + ")";
    }

    public EtheriaCapability() { }

    /**
     * Attaches one EtheriaCapability per provider and passes NBT through to it, so saving and
     * loading the provider saves and loads that instance.
     */
    public static class Provider implements ICapabilityProvider, INBTSerializable<CompoundTag> {
        private final EtheriaCapability backend = new EtheriaCapability();

        @Override
        public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, Direction side) {
            // Returns the backend only when cap is CapabilityRegistry.ETHERIA; any other
            // capability gets an empty optional, and side is ignored. Each call wraps the same
            // backend in a new LazyOptional.
            return CapabilityRegistry.ETHERIA.orEmpty(cap, LazyOptional.of(() -> backend));
        }

        @Override
        public CompoundTag serializeNBT() {
            return backend.serializeNBT();
        }

        @Override
        public void deserializeNBT(CompoundTag nbt) {
            backend.deserializeNBT(nbt);
        }
    }
}
