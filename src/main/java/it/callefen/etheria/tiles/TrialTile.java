/*
 * Block entity that runs a trial altar in one of two modes, chosen by trialType. In MOBS mode each
 * tick drops tracked mobs that died, left or strayed. It then lets TrialState.tickAndGetNext
 * compute the next state, which is stored as a block-state property, while the public spawn,
 * detection and count helpers read and write the tile's shared lists and counters. In BEAM mode a
 * ray is traced from the altar along its direction and through a chain of BeamEmitterTile hops
 * that each re-aim along their own facing; the puzzle is solved when the chain ends on a
 * BeamRefractorTile and a matching block lies under the altar. The branch taken when
 * level.f_46443_ is set only animates a local beam from the client* fields, while the other branch
 * owns beamActive, beamEndPos, beamHitTarget and poweredEmitters and syncs them through
 * markUpdated. Persisted fields travel through m_183515_ and m_142466_, which also carry the
 * update tag and the data packet.
 */
package it.callefen.etheria.tiles;

import com.mojang.datafixers.util.Pair;

import it.callefen.ethecore.systems.animations.AnimationStorage;
import it.callefen.ethecore.systems.animations.base.IAnimatedTile;
import it.callefen.ethecore.systems.animations.components.LoopMode;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.ethecore.systems.vfx.VFXUtils;
import it.callefen.ethecore.systems.vfx.data.BeamData;
import it.callefen.etheria.blocks.BeamEmitter;
import it.callefen.etheria.blocks.BeamRefractor;
import it.callefen.etheria.blocks.TrialBlock;
import it.callefen.etheria.events.TrialGiveRewardEvent;
import it.callefen.etheria.leveling.data.Branches;
import it.callefen.etheria.leveling.utils.SkillsUtils;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.trial.TrialInfo;
import it.callefen.etheria.magic.trial.TrialState;
import it.callefen.etheria.magic.trial.TrialType;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.registry.TileRegistry;
import it.callefen.etheria.utils.BlockUtils;
import it.callefen.etheria.utils.EtheriaParticles;
import it.callefen.etheria.utils.ParticleUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.dispenser.DefaultDispenseItemBehavior;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.armortrim.ArmorTrim;
import net.minecraft.world.item.armortrim.TrimMaterial;
import net.minecraft.world.item.armortrim.TrimPattern;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrialTile extends BlockEntity implements IAnimatedTile, TrialBlock.StateAccessor {
	private static final Logger log = LoggerFactory.getLogger(TrialTile.class);
	/**
	 * Ticked once at the top of every tick call and fed by updateAnimations; getController returns
	 * it.
	 */
	public final AnimationController controller = new AnimationController(this);
	/**
	 * Rewritten by setEntityType with the type of the last mob spawned, and saved under "entity"
	 * as a registry key.
	 */
	public EntityType<?> entityType;
	private int difficultyLevel = 0;
	private boolean gived = false;
	private boolean pressed = false;
	/**
	 * Absolute value on the level's m_46467_ clock: the cooldown is over once m_46467_ reaches it,
	 * and resetCooldown sets it to the current value plus a length.
	 */
	public long cooldownEndTime;
	/**
	 * The counter that hasFinishedSpawningAllMobs compares against; reset sets it back to 0.
	 */
	public int allSpawnedMobs = 0;
	/**
	 * UUIDs of mobs this trial spawned and still tracks. tick prunes it, and
	 * haveAllCurrentMobsDied treats an empty list as a cleared wave. spawnMobs locks on this
	 * synchronized list while it adds the mob to the world and records its UUID.
	 */
	public final List<UUID> spawnedEntities = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Players counted toward the trial; apart from loading, which replaces the list, this class
	 * only adds entries and never prunes them.
	 */
	public final List<UUID> detectedPlayers = Collections.synchronizedList(new ArrayList<>());
	public TrialInfo config;
	/**
	 * Level time before which isReadyToSpawnNextMob refuses to spawn; tick pushes it to 40 past
	 * the current time whenever a tracked mob is dropped.
	 */
	public long nextMobSpawnsAt = 0;
	public long cooldownToEjection = 0;
	public String currentWaveId = "";
	public List<String> spawnData = new ArrayList<>();
	public List<String> nextSpawnData = new ArrayList<>();
	/**
	 * Beam traces use max(16, radius), so with the default of 4 the beam range is 16.
	 */
	public int radius = 4;
	/**
	 * Fields prefixed with client are written only in the f_46443_ branch of tick; they hold the
	 * last nearby check and trace result, refreshed every 5 ticks or while the cooldown runs.
	 */
	private boolean clientPlayerNearby = false;
	@Nullable
	private BlockPos clientTracedEnd = null;
	private boolean clientTracedHit = false;
	private List<BlockPos> refractorCache = new ArrayList<>();
	private List<BlockPos> emitterCache = new ArrayList<>();
	private Pair<BlockPos, Integer> beamTargetCache = null;
	private int cacheRefreshCooldown = 0;
	private int tickCount = 0;
	private String id = "tests";
	public static final double BEAM_Y_OFFSET = 0.75;
	public static final double ALTAR_CUBE_Y_OFFSET = 1.05;
	/**
	 * Emitter positions lit during the previous server beam pass; the next pass compares them with
	 * the new chain and switches off emitters that dropped out.
	 */
	private final Set<BlockPos> poweredEmitters = new HashSet<>();
	@Nullable
	private Vec3 clientActiveEnd = null;
	@Nullable
	private Vec3 clientQueuedEnd = null;
	/**
	 * Extension of the animated beam from 0 to 1; it rises by 0.12 and falls by 0.15 per tick.
	 */
	private float clientBeamProgress = 0f;
	private boolean clientBeamRetracting = false;

	/**
	 * Result of the last server beam pass; it is written into the tag, so it reaches both the save
	 * and the update packet.
	 */
	private boolean beamActive = false;
	@Nullable private BlockPos beamEndPos = null;
	private boolean beamHitTarget = false;

	/**
	 * Facing of the trial, along which the first beam hop always starts. It is saved in lowercase
	 * and read back in uppercase.
	 */
	private Direction direction = Direction.NORTH;
	public TrialType trialType = TrialType.MOBS;

	public TrialTile(BlockEntityType<TrialTile> trialSpawnerBlockEntityType, BlockPos blockPos, BlockState blockState) {
		super(trialSpawnerBlockEntityType, blockPos, blockState);
	}

	/**
	 * Same as the first constructor, with the type taken from TileRegistry.TRIAL.
	 */
	public TrialTile(BlockPos blockPos, BlockState blockState) {
		super(TileRegistry.TRIAL.get(), blockPos, blockState);
	}

	@Override
	public void handleUpdateTag(CompoundTag tag) {
		m_142466_(tag);
	}

	@Override
	public void m_142466_(@NotNull CompoundTag tag) {
		super.m_142466_(tag);
		this.id = tag.m_128461_("id_trial");
		this.currentWaveId = tag.m_128461_("currentWaveId");
		this.gived = tag.m_128471_("gived");
		this.pressed = tag.m_128471_("pressed");
		this.difficultyLevel = tag.m_128451_("DifficultyLevel");
		this.tickCount = tag.m_128451_("tickCount");
		this.radius = tag.m_128451_("radius");
		this.allSpawnedMobs = tag.m_128451_("allSpawnedMobs");
		this.cooldownEndTime = tag.m_128454_("CooldownEndTime");
		this.entityType = BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation(tag.m_128461_("entity")));
		// An empty string leaves the field at its current value (NORTH on a new tile). valueOf
		// needs the uppercase name because m_183515_ writes it in lowercase.
		if (!tag.m_128461_("direction").isEmpty())
			this.direction = Direction.valueOf(tag.m_128461_("direction").toUpperCase());
		if (!tag.m_128461_("trialType").isEmpty())
			this.trialType = TrialType.valueOf(tag.m_128461_("trialType").toUpperCase());
		this.beamActive = tag.m_128471_("beamActive");
		this.beamHitTarget = tag.m_128471_("beamHitTarget");
		// beamEndPos is written only when non-null, so an absent key restores null.
		this.beamEndPos = tag.m_128441_("beamEndPos") ? BlockPos.m_122022_(tag.m_128454_("beamEndPos")) : null;
		ListTag spawnDataTag = tag.m_128437_("spawnData", 11);
		this.spawnData.clear();
		for (int i = 0; i < spawnDataTag.size(); ++i) {
			this.spawnData.add(String.valueOf(spawnDataTag.get(i)));
		}
		// Le liste di UUID sono salvate come StringTag (tipo 8)
		ListTag spawnedEntitiesTag = tag.m_128437_("SpawnedEntities", 8);
		this.spawnedEntities.clear();
		for (int i = 0; i < spawnedEntitiesTag.size(); ++i) {
			// Each entry must parse as a UUID: UUID.fromString throws IllegalArgumentException
			// otherwise, which aborts the rest of the load.
			this.spawnedEntities.add(UUID.fromString(spawnedEntitiesTag.m_128778_(i)));
		}
		spawnedEntitiesTag = tag.m_128437_("detectedPlayers", 8);
		this.detectedPlayers.clear();
		for (int i = 0; i < spawnedEntitiesTag.size(); ++i) {
			this.detectedPlayers.add(UUID.fromString(spawnedEntitiesTag.m_128778_(i)));
		}
	}

	@Override
	public void m_183515_(CompoundTag tag) {
		super.m_183515_(tag);
		tag.m_128359_("id_trial", this.id);
		tag.m_128359_("currentWaveId", this.currentWaveId);
		tag.m_128379_("gived", this.gived);
		tag.m_128379_("pressed", this.pressed);
		tag.m_128405_("DifficultyLevel", this.difficultyLevel);
		tag.m_128405_("tickCount", this.tickCount);
		tag.m_128405_("radius", this.radius);
		tag.m_128405_("allSpawnedMobs", this.allSpawnedMobs);
		tag.m_128356_("CooldownEndTime", this.cooldownEndTime);
		tag.m_128359_("entity", BuiltInRegistries.f_256780_.m_7981_(this.entityType).toString());
		tag.m_128359_("direction", this.direction.name().toLowerCase());
		tag.m_128359_("trialType", this.trialType.name().toLowerCase());
		tag.m_128379_("beamActive", this.beamActive);
		tag.m_128379_("beamHitTarget", this.beamHitTarget);
		if (this.beamEndPos != null) tag.m_128356_("beamEndPos", this.beamEndPos.m_121878_());
		ListTag spawnedEntitiesTag = new ListTag();
		for (UUID uuid : this.spawnedEntities) {
			spawnedEntitiesTag.add(StringTag.m_129297_(uuid.toString()));
		}
		tag.m_128365_("SpawnedEntities", spawnedEntitiesTag);
		spawnedEntitiesTag = new ListTag();
		for (UUID uuid : this.detectedPlayers) {
			spawnedEntitiesTag.add(StringTag.m_129297_(uuid.toString()));
		}
		tag.m_128365_("detectedPlayers", spawnedEntitiesTag);
	}

	@Override
	public @NotNull CompoundTag m_5995_() {
		CompoundTag compoundTag = new CompoundTag();
		this.m_183515_(compoundTag);
		return compoundTag;
	}

	@Override
	public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
		super.onDataPacket(net, pkt);
		this.m_142466_(pkt.m_131708_());
	}

	public ClientboundBlockEntityDataPacket getUpdatePacket() {
		// Packet built from this tile; m_58483_ returns it.
		return ClientboundBlockEntityDataPacket.m_195640_(this);
	}

	@Override
	public Packet<ClientGamePacketListener> m_58483_() {
		return this.getUpdatePacket();
	}

	/**
	 * Finished once m_46467_ has reached cooldownEndTime, so a cooldownEndTime of 0 counts as
	 * finished from the start.
	 */
	public boolean isCooldownFinished(Level level) {
		return level.m_46467_() >= this.cooldownEndTime;
	}

	public void setEntityType(EntityType<?> entityType) {
		// Marks the tile changed with m_6596_ only, without the block update that markUpdated also
		// sends.
		this.entityType = entityType;
		this.m_6596_();
	}

	public void resetCooldown(ServerLevel level, int cooldown) {
		// Example: at m_46467_ 1000 with a cooldown of 36000, cooldownEndTime becomes 37000.
		this.cooldownEndTime = level.m_46467_() + cooldown;
		this.m_6596_();
	}

	public boolean isCooldownFinished(ServerLevel level) {
		return level.m_46467_() >= this.cooldownEndTime;
	}

	/**
	 * Spawns at most one mob. It walks mobIds in order, skips ids with no registered type or whose
	 * created entity is not a Mob, and returns the UUID of the first mob it spawns. That id is
	 * removed from mobIds, which is the caller's list, while skipped ids stay in it. playerCount
	 * scales armor tier, weapon tier, effect rolls and extra flags, and difficultyLevel scales
	 * health. The result is empty for an empty list or when no id yields a Mob.
	 */
	public Optional<UUID> spawnMobs(ServerLevel serverLevel, List<String> mobIds, BlockPos pos, int playerCount) {
		if (mobIds.isEmpty()) {
			return Optional.empty();
		} else {
			RandomSource randomSource = serverLevel.f_46441_;

			for (String mobId : mobIds) {
				// Cerca il tipo di entità
				EntityType<?> type = (EntityType<?>) ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(mobId));
				// Crea l'entità Mob
				if (type != null && type.m_20615_(serverLevel) instanceof Mob mob) {
					// Calcola la posizione di spawn
					Vec3 spawnCenter = new Vec3(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
					// Places the mob on a circle of radius 1 around the block's horizontal center,
					// at the block's own y plus 0.2.
					Vec3 offset = this.getRandomOffset(randomSource, 1.0);
					Vec3 spawnPos = spawnCenter.m_82549_(offset);

					double x = spawnPos.f_82479_;
					double y = spawnPos.f_82480_ + 0.2;
					double z = spawnPos.f_82481_;

					// Scegli l'equipaggiamento in base all'attività dei giocatori
					ItemStack helmet, chestplate, leggings, boots;
					// There are three armor tiers: more than 2 players, 1 or 2 players, or none.
					// The mob wears at most one piece of the chosen tier.
					if (playerCount > 2) {
						helmet = new ItemStack(Items.f_42472_);
						chestplate = new ItemStack(Items.f_42473_);
						leggings = new ItemStack(Items.f_42474_);
						boots = new ItemStack(Items.f_42475_);
					} else if (playerCount > 0) {
						helmet = new ItemStack(Items.f_42468_);
						chestplate = new ItemStack(Items.f_42469_);
						leggings = new ItemStack(Items.f_42470_);
						boots = new ItemStack(Items.f_42471_);
					} else {
						helmet = new ItemStack(Items.f_42464_);
						chestplate = new ItemStack(Items.f_42465_);
						leggings = new ItemStack(Items.f_42466_);
						boots = new ItemStack(Items.f_42467_);
					}

					// 30% base + 10% per giocatore di avere un pezzo d'armatura
					if (randomSource.m_188500_() < 0.3 + (0.1 * playerCount)) {
						switch (randomSource.m_188503_(4)) {
							case 0 -> {
								applyArmorTrim(serverLevel.m_9598_(), helmet, randomSource);
								mob.m_8061_(EquipmentSlot.HEAD, helmet);
							}
							case 1 -> {
								applyArmorTrim(serverLevel.m_9598_(), chestplate, randomSource);
								mob.m_8061_(EquipmentSlot.CHEST, chestplate);
							}
							case 2 -> {
								applyArmorTrim(serverLevel.m_9598_(), leggings, randomSource);
								mob.m_8061_(EquipmentSlot.LEGS, leggings);
							}
							case 3 -> {
								applyArmorTrim(serverLevel.m_9598_(), boots, randomSource);
								mob.m_8061_(EquipmentSlot.FEET, boots);
							}
						}
					}

					// 50% chance di avere un arco (solo per scheletri)
					if (mob instanceof Skeleton && randomSource.m_188500_() < 0.5) {
						mob.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42411_));
					}

					// Probabilità di arma migliore (15% base + 10% per ogni giocatore attivo)
					if (randomSource.m_188500_() < 0.15 + (0.1 * playerCount)) {
						ItemStack weapon;
						if (playerCount >= 3) {
							weapon = new ItemStack(Items.f_42388_);
						} else if (playerCount == 2) {
							weapon = new ItemStack(Items.f_42383_);
						} else if (playerCount == 1) {
							weapon = new ItemStack(Items.f_42425_);
						} else {
							weapon = new ItemStack(Items.f_42420_);
						}
						mob.m_8061_(EquipmentSlot.MAINHAND, weapon);
					}

					// Gli oggetti equipaggiati non vengono droppati
					for (EquipmentSlot slot : EquipmentSlot.values()) {
						ItemStack equipment = mob.m_6844_(slot);
						if (!equipment.m_41619_()) {
							mob.m_21409_(slot, 0.0f);
						}
					}

					// Effetti speciali con probabilità variabili
					if (randomSource.m_188500_() < 0.3) {
						mob.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 600));
					}
					if (randomSource.m_188500_() < 0.2) {
						mob.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 600));
					}
					// The else branch rolls only when the first roll fails, so this pair gives a
					// mob at most one of its two effects.
					if (randomSource.m_188500_() < 0.1 + (0.1 * playerCount)) {
						mob.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 600, 1, false, true));
					} else if (randomSource.m_188500_() < 0.1) {
						mob.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 300, 1, false, true));
					}

					// Health grows by 10 for each difficulty level above 1: level 3 gives a
					// multiplier of 2 and adds 20, while levels 0 and 1 add nothing. The new value
					// is written back through maxHealth and then passed to mob.m_21153_.
					AttributeInstance maxHealth = mob.m_21051_(Attributes.f_22276_);
					if (maxHealth != null) {
						double baseHealth = maxHealth.m_22115_();
						int difficultyMultiplier = Math.max(0, this.getDifficultyLevel() - 1); // Modifica questo per impostare l'intensità della crescita
						double newMaxHealth = baseHealth + (difficultyMultiplier * 10.0);
						maxHealth.m_22100_(newMaxHealth);
						mob.m_21153_((float) newMaxHealth);
					}

					// Modificatori basati sul numero di giocatori
					if (playerCount <= 3) {
						if (randomSource.m_188500_() < 0.3) {
							mob.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 600));
						}
						if (randomSource.m_188500_() < 0.2) {
							mob.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 600));
						}
						if (randomSource.m_188500_() < 0.1) {
							mob.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 300));
						}
					}

					if (playerCount >= 4) {
						if (randomSource.m_188500_() < 0.4) {
							mob.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 600));
						}
						if (randomSource.m_188500_() < 0.2) {
							mob.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 600));
						}
					}

					if (playerCount >= 7) {
						if (randomSource.m_188500_() < 0.2) {
							mob.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 400));
						}
						if (randomSource.m_188500_() < 0.2) {
							mob.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 400));
						}
					}

					if (playerCount >= 10) {
						mob.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 1200));
						if (randomSource.m_188500_() < 0.4) {
							mob.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 600, 1));
						}
						if (randomSource.m_188500_() < 0.3) {
							mob.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 600, 1));
						}
					}

					// From 13 players the mob gets a fixed effect and the ignoreArmorChance flag
					// in its persistent data; from 15 players it also gets a 0.4 roll for
					// hasPiercingDamage.
					if (playerCount >= 13) {
						mob.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 600, 1));

						mob.getPersistentData().m_128379_("ignoreArmorChance", true);
					}

					if (playerCount >= 15) {
						if (randomSource.m_188500_() < 0.4) {
							mob.getPersistentData().m_128379_("hasPiercingDamage", true);
						}
					}

					// The yaw is m_188501_ scaled by 360, with zero pitch.
					mob.m_7678_(x, y, z, randomSource.m_188501_() * 360.0F, 0.0F);

					// Aggiungi l'entità al mondo
					synchronized (this.spawnedEntities) {
						serverLevel.m_7967_(mob);
						this.spawnedEntities.add(mob.m_20148_());
					}

					Vec3 position = new Vec3(x, y, z);
					EtheriaParticles.send(serverLevel, position, "drawTrialMobSpawn", position);
					// One extra particle burst per detected player found in the level, colored by
					// a random active element of that player; recorded players who are not found
					// are skipped.
					for (UUID uuid : this.detectedPlayers) {
						Entity entity = serverLevel.m_8791_(uuid);
						if (entity instanceof Player trialPlayer) {
							Element element = ElementsUtils.getRandomActiveElement(trialPlayer);
							int color = ElementsUtils.getColorByElement(element).getRGB();
							EtheriaParticles.send(serverLevel, position, "drawTrialMobSpawnElement", position, color);
						}
					}

					// Imposta pressed su true e rimuovi l'ID dalla lista dei mob da spawnare
					this.pressed = true;
					mobIds.remove(mobId);

					// Aggiorna l'entityType
					this.setEntityType(mob.m_6095_());

					return Optional.of(mob.m_20148_());
				}
			}

			// Se nessun mob è stato spawnato, ritorna un Optional vuoto
			return Optional.empty();
		}
	}

	/**
	 * Picks one trim material and one trim pattern, each by an index that randomSource draws
	 * within the list size, and writes the combined trim onto the stack through
	 * ArmorTrim.m_266570_.
	 */
	private void applyArmorTrim(RegistryAccess ra, ItemStack armor, RandomSource randomSource) {
		// Ottieni la lista dei materiali e pattern di armatura
		List<Holder<TrimMaterial>> materials = getTrimMaterials(ra);
		List<Holder<TrimPattern>> patterns = getTrimPatterns(ra);

		// Scegli un materiale e un pattern casuali
		Holder<TrimMaterial> material = materials.get(randomSource.m_188503_(materials.size()));
		Holder<TrimPattern> pattern = patterns.get(randomSource.m_188503_(patterns.size()));

		// Crea la decorazione utilizzando ArmorTrim (senza cosmetic)
		ArmorTrim trim = new ArmorTrim(material, pattern);

		// Applica la decorazione all'armatura usando il metodo per applicare il trim
		ArmorTrim.m_266570_(ra, armor, trim);
	}

	/**
	 * Collects every holder in the trim material registry of the given access into a new list;
	 * getTrimPatterns does the same for patterns.
	 */
	private List<Holder<TrimMaterial>> getTrimMaterials(RegistryAccess ra) {
		Registry<TrimMaterial> registry = ra.m_175515_(Registries.f_266076_);
		return registry.m_203611_().collect(Collectors.<Holder<TrimMaterial>>toList());
	}

	private List<Holder<TrimPattern>> getTrimPatterns(RegistryAccess ra) {
		Registry<TrimPattern> registry = ra.m_175515_(Registries.f_266063_);
		return registry.m_203611_().collect(Collectors.<Holder<TrimPattern>>toList());
	}

	/**
	 * Returns a point on a circle of radius innerRadius in the x-z plane with y 0; for example, an
	 * angle of π/2 gives (0, 0, innerRadius).
	 */
	private Vec3 getRandomOffset(RandomSource random, double innerRadius) {
		double angle = random.m_188500_() * 2 * Math.PI;
		double x = innerRadius * Math.cos(angle);
		double z = innerRadius * Math.sin(angle);
		return new Vec3(x, 0, z);
	}

	/**
	 * Drops the altar's rewards at pos. Nothing happens for a null config, a null rewards map, or
	 * when a listener cancels TrialGiveRewardEvent. Otherwise up to two stacks are dispensed
	 * upward: a pair of wish items chosen by the block under pos, and one reward string drawn from
	 * a pool filled by per-entry chance rolls.
	 */
	public void giveReward(ServerLevel serverLevel, TrialInfo config, BlockPos pos) {
		RandomSource randomSource = serverLevel.m_213780_();
		if (config == null || config.getRewards() == null) return;

		// Post reward event
		TrialGiveRewardEvent event = new TrialGiveRewardEvent(serverLevel, config, pos);
		MinecraftForge.EVENT_BUS.post(event);
		if (event.isCanceled()) return;

		List<ItemStack> finalRewardsToSpawn = new ArrayList<>();

		// 1. AGGIUNGI IL WISH BASATO SUL BLOCCO SOTTOSTANTE (garantito, fuori dal random pool)
		BlockState blockBelow = serverLevel.m_8055_(pos.m_7495_());
		Item wishItem = null;

		// The blocks are checked in order and the first match wins; any other block below gives no
		// wish.
		if (blockBelow.m_60713_(Blocks.f_50354_)) {
			wishItem = ItemRegistry.FROSTBOUND_WISH.get();
		} else if (blockBelow.m_60713_(Blocks.f_50062_)) {
			wishItem = ItemRegistry.BLAZING_WISH.get();
		} else if (blockBelow.m_60713_(Blocks.f_50334_)) {
			wishItem = ItemRegistry.GALE_WISH.get();
		} else if (blockBelow.m_60713_(Blocks.f_50122_)) {
			wishItem = ItemRegistry.SUNKEN_WISH.get();
		}

		if (wishItem != null) {
			finalRewardsToSpawn.add(new ItemStack(wishItem, 2));
		}

		// 2. PRESCELGO UNA REWARD STRING BASATA SULLE PROBABILITÀ E POI LA PARSO IN ITEMSTACK
		List<TrialInfo.TrialInfoBuilder.LootData> lootDataList =
				new ArrayList<>(config.getRewards().values());

		List<String> rewardPool = new ArrayList<>();
		// Every reward string of every LootData is rolled on its own against that entry's chance,
		// so the pool can hold several strings or none. With chances 1.0 and 0.25, the first
		// string is always pooled and the second only when its roll is at or below 0.25.
		for (TrialInfo.TrialInfoBuilder.LootData loot : lootDataList) {
			for (String rewardString : loot.getRewards()) {
				if (randomSource.m_188501_() <= loot.getChance()) {
					rewardPool.add(rewardString);
				}
			}
		}

		// 3. pesca UNA reward string dal pool e convertila in ItemStack
		if (!rewardPool.isEmpty()) {
			String selectedRewardString = rewardPool.get(randomSource.m_188503_(rewardPool.size()));
			ItemStack trialReward = parseRewardString(selectedRewardString);
			if (!trialReward.m_41619_()) {
				finalRewardsToSpawn.add(trialReward);
			}
		}

		// 4. SPAWNA gli item e particles
		for (ItemStack item : finalRewardsToSpawn) {
			// Each stack is dispensed upward with speed argument 2, starting 0.7 above
			// pos.m_252807_().
			DefaultDispenseItemBehavior.m_123378_(serverLevel, item, 2, Direction.UP,
					pos.m_252807_().m_82520_(0, 0.7, 0));
		}

		// Particle effect finale
		if (!finalRewardsToSpawn.isEmpty()) {
			Vec3 blockCenter = pos.m_252807_().m_82520_(0, 0.5, 0);      // sopra il centro del blocco
			Vec3 beamEnd = blockCenter.m_231075_(Direction.UP, 1.2);  // 1.2 di altezza
			EtheriaParticles.send(serverLevel, blockCenter, "drawTrialRewardLine", blockCenter, beamEnd);
		}
	}

	/**
	 * Expects namespace:path with an optional :count. Fewer than two parts, an unknown id or the
	 * Items.f_41852_ item give an empty stack. The count applies only with exactly three parts, is
	 * raised to at least 1 and falls back to 1 when it is not an integer: "ns:gem:5" gives 5,
	 * while "ns:gem:0" and "ns:gem:x" give 1.
	 */
	private ItemStack parseRewardString(String rewardString) {
		String[] parts = rewardString.split(":");
		if (parts.length < 2) return ItemStack.f_41583_;

		String itemId = parts[0] + ":" + parts[1];
		Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(itemId));
		if (item == null || item == Items.f_41852_) return ItemStack.f_41583_;

		int count = 1;
		if (parts.length == 3) {
			try {
				count = Math.max(1, Integer.parseInt(parts[2]));
			} catch (NumberFormatException e) {
			}
		}
		return new ItemStack(item, count);
	}

	/**
	 * Clears only the spawn counter and the pressed flag; tracked entities, detected players and
	 * the cooldown are left as they are.
	 */
	public void reset() {
		this.allSpawnedMobs = 0;
		this.pressed = false;
	}

	/**
	 * The body runs only when the packed position plus the level time is a multiple of 20, so each
	 * altar refreshes once per 20 ticks at a phase set by its position. Each state stops certain
	 * other keys and starts its own looping clip; COOLDOWN plays the inactive clip under its own
	 * "cooldown" key.
	 */
	public void updateAnimations(ServerLevel level, TrialState trialState) {
		boolean synced = (this.m_58899_().m_121878_() + level.m_46467_()) % 20L != 0L;
		if (!synced) return;
		if (trialState == null) return;

		var ac = AnimationStorage.getAnimationSet(new ResourceLocation("etheria", "animations/trial.animation.json"));
		if (ac == null) return;

		switch (trialState) {
			case INACTIVE -> {
				this.getController().stopAnimation("cooldown");
				this.getController().startAnimation("inactive", ac.get("animation.trial.inactive"), LoopMode.LOOP);
			}
			case WAITING_FOR_PLAYERS -> {
				this.getController().stopAnimation("cooldown");
				this.getController().stopAnimation("inactive");
				this.getController().startAnimation("waiting", ac.get("animation.trial.waiting_player"), LoopMode.LOOP);
			}
			case ACTIVE -> {
				this.getController().stopAnimation("waiting");
				this.getController().stopAnimation("inactive");
				this.getController().startAnimation("active", ac.get("animation.trial.active"), LoopMode.LOOP);
			}
			case WAITING_FOR_REWARD_EJECTION -> {
				this.getController().stopAnimation("waiting");
				this.getController().stopAnimation("active");
				this.getController().startAnimation("waiting_reward", ac.get("animation.trial.waiting_reward"), LoopMode.LOOP);
			}
			case EJECTING_REWARD -> {
				this.getController().stopAnimation("waiting_reward");
				this.getController().stopAnimation("waiting");
				this.getController().startAnimation("reward", ac.get("animation.trial.reward"), LoopMode.LOOP);
			}
			case COOLDOWN -> {
				this.getController().stopAnimation("waiting");
				this.getController().stopAnimation("reward");
				this.getController().startAnimation("cooldown", ac.get("animation.trial.inactive"), LoopMode.LOOP);
			}
		}

	}
	/**
	 * The controller and tickCount advance on every call, before the trial type picks a branch.
	 */
	public static <T extends BlockEntity> void tick(Level level, BlockPos pos, BlockState state, T blockEntity) {
		if (!(blockEntity instanceof TrialTile tile)) return;

		tile.getController().tick();
		tile.tickCount++;

		if (tile.trialType.equals(TrialType.MOBS)) {
			if (!level.m_5776_()) {
				TrialState trialState = tile.getState();

				// Any removal delays the next spawn to 40 ticks from now, giving a pause after a
				// mob is killed or lost.
				if (tile.spawnedEntities.removeIf((uuid) -> shouldMobBeUntracked((ServerLevel) level, pos, uuid))) {
					tile.nextMobSpawnsAt = level.m_46467_() + 40L;
				}

				// The next state is computed before the animation update, so animations follow the
				// new state, and the block state is rewritten only when the state changed.
				TrialState newState = trialState.tickAndGetNext((ServerLevel) level, pos, tile);
				tile.updateAnimations((ServerLevel) level, newState);
				if (newState != trialState) {
					tile.setState(level, newState);
				}
			}
		} else if (tile.trialType.equals(TrialType.BEAM)) {
			if (level.f_46443_) {
				// The refresh runs every 5 ticks, and on every tick while the cooldown runs;
				// during the cooldown clientPlayerNearby is forced to false, so the beam retracts.
				boolean cooldownFinished = tile.isCooldownFinished(level);
				if (tile.tickCount % 5 == 0 || !cooldownFinished) {
					tile.clientPlayerNearby = cooldownFinished && hasPlayerAround(level, pos, 24);
					if (tile.clientPlayerNearby) {
						int clientRange = Math.max(16, tile.radius);
						BeamTraceResult clientTrace = traceTrialBeam(level, pos, tile.getDirection(), clientRange);
						tile.clientTracedEnd = clientTrace.hitPos;
						tile.clientTracedHit = clientTrace.hitTarget;
					} else {
						tile.clientTracedEnd = null;
						tile.clientTracedHit = false;
					}
				}
				// targetEnd is the anchor of the traced end block, or null when no player is
				// nearby or there is no trace.
				Vec3 targetEnd = tile.clientPlayerNearby && tile.clientTracedEnd != null
						? getBeamAnchor(level, tile.clientTracedEnd)
						: null;
				// A new target never snaps: the current beam first retracts to 0, and then
				// clientQueuedEnd becomes the active end and extends. Pointing at the current end
				// again while no end is queued cancels the retraction.
				if (targetEnd != null) {
					if (tile.clientActiveEnd == null) {
						tile.clientActiveEnd = targetEnd;
						tile.clientBeamRetracting = false;
					} else if (!targetEnd.equals(tile.clientActiveEnd)) {
						tile.clientQueuedEnd = targetEnd;
						tile.clientBeamRetracting = true;
					} else if (tile.clientBeamRetracting && tile.clientQueuedEnd == null) {
						tile.clientBeamRetracting = false;
					}
				} else {
					tile.clientQueuedEnd = null;
					tile.clientBeamRetracting = true;
				}

				// Retracting from 1.0 takes 7 ticks (1 - 7 × 0.15 clamps to 0), and extending from
				// 0 takes 9 ticks (9 × 0.12 = 1.08, capped at 1).
				if (tile.clientBeamRetracting) {
					tile.clientBeamProgress = Math.max(0f, tile.clientBeamProgress - 0.15f);
					if (tile.clientBeamProgress <= 0f) {
						tile.clientActiveEnd = tile.clientQueuedEnd;
						tile.clientQueuedEnd = null;
						tile.clientBeamRetracting = false;
					}
				} else if (tile.clientActiveEnd != null) {
					tile.clientBeamProgress = Math.min(1f, tile.clientBeamProgress + 0.12f);
				}

				if (tile.clientActiveEnd != null && tile.clientBeamProgress > 0.01f) {
					Vec3 start = getBeamAnchor(level, pos);
					float p = tile.clientBeamProgress;
					// Smoothstep easing: p = 0.5 stays 0.5, while p = 0.8 becomes 0.64 × 1.4 =
					// 0.896, so growth is slow at both ends.
					float eased = p * p * (3f - 2f * p);
					Vec3 currentEnd = start.m_165921_(tile.clientActiveEnd, eased);

					// Impact effects appear only when the beam is not retracting, the trace hit an
					// emitter and the eased length is above 0.95.
					boolean impactActive = !tile.clientBeamRetracting
							&& tile.clientTracedHit
							&& eased > 0.95f;

					ParticleUtils.drawCryoBeamEffects(level, start, currentEnd, tile.tickCount, impactActive);

					// Lightweight rendered beam while the beam advances.
					if (!tile.clientBeamRetracting && eased >= 0.65f && tile.tickCount % 6 == 0) {
						// The rendered beam always targets the full active end, while its width
						// scales with eased; for example, eased 0.8 gives 0.45 × 0.8 = 0.36.
						float renderWidth = 0.45f * eased;
						BeamData trialBeam = new BeamData(
								start,
								tile.clientActiveEnd,
								ElementsUtils.getColorByElement(Element.CRYO),
								ElementsUtils.getEndColorByElement(Element.CRYO),
								renderWidth,
								16,
								BeamData.BeamStyle.LATERAL,
								1.0f,
								0.0f
						);
						VFXUtils.play(level, trialBeam);
					}
				}
				return;
			}

			ServerLevel serverLevel = (ServerLevel) level;
			// The server pass runs only every 5 ticks, and only while m_46749_ holds for the altar
			// position.
			if (tile.tickCount % 5 != 0 || !level.m_46749_(pos)) return;
			// Without a finished cooldown or a player within 24 blocks, every lit emitter is
			// switched off, and a sync is sent only if there was beam state to clear.
			if (!tile.isCooldownFinished(serverLevel) || !hasPlayerAround(level, pos, 24)) {
				tile.clearPoweredEmitters(level);
				if (tile.beamActive || tile.beamEndPos != null) {
					tile.beamActive = false;
					tile.beamEndPos = null;
					tile.beamHitTarget = false;
					tile.markUpdated();
				}
				return;
			}

			// The previous values are kept so that a sync is sent only when the beam actually
			// changed.
			boolean previousBeamActive = tile.beamActive;
			BlockPos previousBeamEndPos = tile.beamEndPos;
			boolean previousBeamHitTarget = tile.beamHitTarget;

			// The range is never below 16.
			int traceRange = Math.max(16, tile.radius);

			// First hop always starts from the trial direction.
			BeamTraceResult firstTrace = traceTrialBeam(level, pos, tile.getDirection(), traceRange);
			tile.beamActive = true;
			tile.beamEndPos = firstTrace.hitPos;
			tile.beamHitTarget = firstTrace.hitTarget;

			Set<BlockPos> visitedEmitterSet = new HashSet<>();
			visitedEmitterSet.add(pos); // initial trial source is never an emitter chain node
			Set<BlockPos> newlyPowered = new HashSet<>();
			BlockPos reward = null;

			// Only an emitter hit starts the chain, because traceTrialBeam reports a refractor as
			// a blocking miss; the hops use traceBeam, which counts both emitters and refractors
			// as hits.
			if (firstTrace.hitTarget) {
				BlockPos currentTarget = firstTrace.hitPos;
				int safety = 16;
				// The loop stops after 16 hops, on an already visited position (so two emitters
				// facing each other end it), or on a position where m_46749_ fails.
				while (currentTarget != null && safety-- > 0 && visitedEmitterSet.add(currentTarget) && level.m_46749_(currentTarget)) {
					BlockEntity hitBe = level.m_7702_(currentTarget);
					if (hitBe instanceof BeamEmitterTile emitterTile) {
						newlyPowered.add(currentTarget);
						emitterTile.setEther(12);

						// Emitter bounce always follows its own facing.
						BeamTraceResult bounceTrace = traceBeam(level, currentTarget, emitterTile.getDirection());
						emitterTile.updateBeamEnd(bounceTrace.hitPos, bounceTrace.hitTarget);
						currentTarget = bounceTrace.hitTarget ? bounceTrace.hitPos : null;
						continue;
					}
					// A refractor ends the chain and becomes the reward candidate; any other block
					// entity ends the chain with no reward.
					if (hitBe instanceof BeamRefractorTile refractorTile) {
						refractorTile.setEther(12);
						reward = currentTarget;
					}
					currentTarget = null;
				}
			}

			// Emitters lit last pass but absent from this chain are switched off, and then
			// poweredEmitters is replaced by the new chain.
			for (BlockPos previousPowered : tile.poweredEmitters) {
				if (!newlyPowered.contains(previousPowered) && level.m_46749_(previousPowered)) {
					BlockEntity previousBe = level.m_7702_(previousPowered);
					if (previousBe instanceof BeamEmitterTile emitterTile) {
						emitterTile.setEther(0);
						emitterTile.updateBeamEnd(null, false);
					}
				}
			}
			tile.poweredEmitters.clear();
			tile.poweredEmitters.addAll(newlyPowered);

			// Receiver validation decides the reward and cleanup.
			boolean solved = false;
			// The refractor must still hold ether, which it does after being set to 12 earlier in
			// this pass. The wish comes from the block under the altar, not under the refractor,
			// and the puzzle counts as solved only when that block is one of the four.
			if (reward != null && level.m_46749_(reward)) {
				BlockEntity rewardBe = level.m_7702_(reward);
				if (rewardBe instanceof BeamRefractorTile refractorTile && refractorTile.getEther() > 0) {
					BlockState belowState = serverLevel.m_8055_(pos.m_7495_());
					Item wishItem = null;
					if (belowState.m_60713_(Blocks.f_50354_)) {
						wishItem = ItemRegistry.FROSTBOUND_WISH.get();
					} else if (belowState.m_60713_(Blocks.f_50062_)) {
						wishItem = ItemRegistry.BLAZING_WISH.get();
					} else if (belowState.m_60713_(Blocks.f_50334_)) {
						wishItem = ItemRegistry.GALE_WISH.get();
					} else if (belowState.m_60713_(Blocks.f_50122_)) {
						wishItem = ItemRegistry.SUNKEN_WISH.get();
					}
					if (wishItem != null) {
						DefaultDispenseItemBehavior.m_123378_(serverLevel, new ItemStack(wishItem, 2), 2, Direction.UP,
								reward.m_252807_().m_82520_(0, 0.7, 0));
						Vec3 start = reward.m_252807_().m_82520_(0, 0.5, 0);
						Vec3 end = reward.m_252807_().m_82520_(0, 1.7, 0);
						EtheriaParticles.send(serverLevel, start, "drawTrialRewardLine", start, end);
						refractorTile.setEther(0);
						// Sets 36000 ticks of cooldown before the beam can run again.
						tile.resetCooldown(serverLevel, 36000);
						tile.beamActive = false;
						tile.beamEndPos = null;
						tile.beamHitTarget = false;
						solved = true;
					}
				}
			}

			// After a solve, every BeamEmitter within 16 blocks is turned to a random horizontal
			// facing and switched off, scrambling the puzzle for the next run; emitterCache keeps
			// that list.
			if (solved) {
				tile.clearPoweredEmitters(level);
				tile.emitterCache = BlockUtils.findBlocks(level, pos, 16, BeamEmitter.class);
				Direction[] directions = new Direction[]{Direction.NORTH, Direction.WEST, Direction.EAST, Direction.SOUTH};
				for (BlockPos emitterPos : tile.emitterCache) {
					if (!level.m_46749_(emitterPos)) continue;
					BlockEntity be = level.m_7702_(emitterPos);
					if (be instanceof BeamEmitterTile emitterTile) {
						emitterTile.setDirection(directions[serverLevel.f_46441_.m_188503_(directions.length)]);
						emitterTile.setEther(0);
						emitterTile.updateBeamEnd(null, false);
					}
				}
				tile.markUpdated();
				return;
			}

			if (previousBeamActive != tile.beamActive
					|| previousBeamHitTarget != tile.beamHitTarget
					|| !Objects.equals(previousBeamEndPos, tile.beamEndPos)) {
				tile.markUpdated();
			}
		}

	}

	@Nullable
	private static Pair<BlockPos, Integer> findRefractor(Level level, BlockPos blockPos, Direction direction) {
		for (int i = 1; i <= 16; i++) {
			BlockPos targetPos = blockPos.m_5484_(direction, i);
			BlockState state = level.m_8055_(targetPos);

			if (state.m_60734_() instanceof BeamRefractor) {
				return Pair.of(targetPos, i);
			} else if (state.m_60734_() instanceof BeamEmitter) {
				return Pair.of(targetPos, i);
			}
		}
		return null;
	}

	// Returns true if there is at least one player within the area
	private static boolean hasPlayerAround(Level level, BlockPos blockPos, int radius) {
		// The box spans radius blocks on each side plus the block itself, with inclusive bounds:
		// radius 24 at x = 100 covers x from 76 to 125. The method returns on the first match.
		double minX = (double) blockPos.m_123341_() - radius;
		double minY = (double) blockPos.m_123342_() - radius;
		double minZ = (double) blockPos.m_123343_() - radius;
		double maxX = (double) blockPos.m_123341_() + 1 + radius;
		double maxY = (double) blockPos.m_123342_() + 1 + radius;
		double maxZ = (double) blockPos.m_123343_() + 1 + radius;

		for (Player player : level.m_6907_()) {
			if (player.m_20185_() >= minX && player.m_20185_() <= maxX &&
					player.m_20186_() >= minY && player.m_20186_() <= maxY &&
					player.m_20189_() >= minZ && player.m_20189_() <= maxZ) {
				return true;
			}
		}
		return false;
	}

	// Returns a list of players within the area
	public static List<Player> getPlayerAround(Level level, BlockPos blockPos, int radius) {
		// Uses the same inclusive box as hasPlayerAround, but collects every matching player from
		// m_6907_.
		double minX = (double) blockPos.m_123341_() - radius;
		double minY = (double) blockPos.m_123342_() - radius;
		double minZ = (double) blockPos.m_123343_() - radius;
		double maxX = (double) blockPos.m_123341_() + 1 + radius;
		double maxY = (double) blockPos.m_123342_() + 1 + radius;
		double maxZ = (double) blockPos.m_123343_() + 1 + radius;
		List<Player> playerList = new ArrayList<>();

		for (Player player : level.m_6907_()) {
			if (player.m_20185_() >= minX && player.m_20185_() <= maxX &&
					player.m_20186_() >= minY && player.m_20186_() <= maxY &&
					player.m_20189_() >= minZ && player.m_20189_() <= maxZ) {
				playerList.add(player);
			}
		}

		return playerList;
	}

	/**
	 * Result of a straight trace: the position where it stopped and whether that block counted as
	 * a target.
	 */
	private static class BeamTraceResult {
		final BlockPos hitPos;
		final boolean hitTarget;
		BeamTraceResult(BlockPos hitPos, boolean hitTarget) {
			this.hitPos = hitPos;
			this.hitTarget = hitTarget;
		}
	}

	public boolean hasMobToSpawn(RandomSource randomSource) {
		return true;
	}

	/**
	 * Adds each player within 12 blocks for whom m_7500_ is false, skipping UUIDs already
	 * recorded; players who leave the box stay recorded.
	 */
	public void tryDetectPlayers(ServerLevel serverLevel, BlockPos blockPos) {
		List<Player> playerList  = getPlayerAround(serverLevel, blockPos, 12);

		if (!playerList.isEmpty()) {
			for (Player player : playerList) {
				if (!player.m_7500_() && !this.detectedPlayers.contains(player.m_20148_())) {
					this.detectedPlayers.add(player.m_20148_());
				}
			}
		}
	}

	/**
	 * Returns true whenever any player is recorded, including players detected in earlier calls.
	 */
	public boolean tryDetectPlayers(ServerLevel serverLevel, BlockPos blockPos, int radius) {
		List<Player> playerList  = getPlayerAround(serverLevel, blockPos, radius);

		if (!playerList.isEmpty()) {
			for (Player player : playerList) {
				if (!player.m_7500_() && !this.detectedPlayers.contains(player.m_20148_())) {
					this.detectedPlayers.add(player.m_20148_());
				}
			}
		}

		return !this.detectedPlayers.isEmpty();
	}

	/**
	 * Unlike tryDetectPlayers, this records every player in the box without the m_7500_ check, and
	 * it returns the total recorded, not only the players present now.
	 */
	public int getDetectPlayers(ServerLevel serverLevel, BlockPos blockPos, int radius) {
		List<Player> playerList  = getPlayerAround(serverLevel, blockPos, radius);

		if (!playerList.isEmpty()) {
			for (Player player : playerList) {
				if (!this.detectedPlayers.contains(player.m_20148_())) {
					this.detectedPlayers.add(player.m_20148_());
				}
			}
		}
		return this.detectedPlayers.size();
	}

	/**
	 * The result is (recorded players - 1, floored at 0) + recorded players found in the level
	 * whose COMBAT level is above 25 + difficultyLevel; for example, 3 recorded, one at level 30,
	 * and difficulty 2 give 2 + 1 + 2 = 5.
	 */
	public int countAdditionalPlayers(ServerLevel serverLevel, BlockPos blockPos) {
		int additional = 0;
		for (UUID detectedPlayer : this.detectedPlayers) {
			Player detectPlayer = serverLevel.m_46003_(detectedPlayer);
			if (detectPlayer instanceof ServerPlayer serverPlayer) {
				if (SkillsUtils.getLvl(serverPlayer, Branches.COMBAT) > 25) {
					additional++;
				}
			}
		}
		return Math.max(0, this.detectedPlayers.size() - 1) + additional + this.difficultyLevel;
	}

	/**
	 * The target is every listed mob id plus 3 per simultaneous unit: 10 ids with
	 * totalSimultaneousMobs 2 need allSpawnedMobs to reach 16.
	 */
	public boolean hasFinishedSpawningAllMobs(TrialInfo config, int totalSimultaneousMobs) {
		int allMobs = this.getAllMobs(config);
		int orgAllMobs = allMobs + 3 * (totalSimultaneousMobs);
		return this.allSpawnedMobs >= orgAllMobs;
	}

	/**
	 * Counts entries across all mob lists, duplicates included; an empty map gives 0.
	 */
	public int getAllMobs(TrialInfo config) {
		if (config.getMobs().isEmpty()) return 0;
		int total = 0;

		for (List<String> strings : config.getMobs().values()) {
			total += strings.size();
		}
		return total;
	}

	/**
	 * Relies on tick having pruned dead or lost mobs from spawnedEntities; the level argument is
	 * not read.
	 */
	public boolean haveAllCurrentMobsDied(ServerLevel level) {
		return this.spawnedEntities.isEmpty();
	}

	/**
	 * A spawn needs both the delay to have passed and the live count to be under the cap.
	 */
	public boolean isReadyToSpawnNextMob(ServerLevel level, int totalSimultaneousMobs) {
		return level.m_46467_() >= this.nextMobSpawnsAt && this.spawnedEntities.size() < this.calculateTargetSimultaneousMobs(totalSimultaneousMobs);
	}

	/**
	 * 4 plus 2 per unit: multi 3 allows 10 live mobs, and multi 0 allows 4.
	 */
	public int calculateTargetSimultaneousMobs(int multi) {
		return (int) Math.floor(4.0F + (2.0F * multi));
	}

	public boolean canSpawnInLevel(Level level) {
		return level.m_46791_() != Difficulty.PEACEFUL;
	}

	/**
	 * A mob stops being tracked when it cannot be found, when m_6084_ is false, when it is in
	 * another dimension, or when m_123331_ from the altar exceeds Mth.m_144944_(47), where 47 = 14
	 * + 33.
	 */
	private static boolean shouldMobBeUntracked(ServerLevel level, BlockPos pos, UUID entityUUID) {
		Entity entity = level.m_8791_(entityUUID);
		return entity == null || !entity.m_6084_() || !entity.m_9236_().m_46472_().equals(level.m_46472_()) || entity.m_20183_().m_123331_(pos) > Mth.m_144944_(14 + 33);
	}

	/**
	 * Steps up to 16 blocks. A refractor or emitter is a hit, a block for which m_60804_ holds is
	 * a miss at that block, and an unobstructed run ends 16 blocks out as a miss.
	 */
	private static BeamTraceResult traceBeam(Level level, BlockPos startPos, Direction direction) {
		BlockPos lastValid = startPos.m_5484_(direction, 16);

		for (int i = 1; i <= 16; i++) {
			BlockPos current = startPos.m_5484_(direction, i);
			BlockState state = level.m_8055_(current);

			if (state.m_60734_() instanceof BeamRefractor || state.m_60734_() instanceof BeamEmitter) {
				return new BeamTraceResult(current, true);
			}

			if (state.m_60804_(level, current)) {
				return new BeamTraceResult(current, false);
			}

			lastValid = current;
		}

		return new BeamTraceResult(lastValid, false);
	}

	/**
	 * Centers the point on the block horizontally; altar and refractor blocks use the higher 1.05
	 * offset. A trial block at (10, 64, 10) anchors at (10.5, 65.05, 10.5).
	 */
	public static Vec3 getBeamAnchor(Level level, BlockPos pos) {
		BlockState blockState = level.m_8055_(pos);
		double yOffset = blockState.m_60734_() instanceof TrialBlock || blockState.m_60734_() instanceof BeamRefractor
				? ALTAR_CUBE_Y_OFFSET
				: BEAM_Y_OFFSET;
		return Vec3.m_82528_(pos).m_82520_(0.5, yOffset, 0.5);
	}

	/**
	 * Emitters at positions where m_46749_ fails are not touched, but they are still dropped from
	 * the set.
	 */
	private void clearPoweredEmitters(Level level) {
		for (BlockPos poweredPos : this.poweredEmitters) {
			if (level.m_46749_(poweredPos)) {
				BlockEntity be = level.m_7702_(poweredPos);
				if (be instanceof BeamEmitterTile emitterTile) {
					emitterTile.setEther(0);
					emitterTile.updateBeamEnd(null, false);
				}
			}
		}
		this.poweredEmitters.clear();
	}

	/**
	 * Like traceBeam but with a variable range, and only an emitter counts as a hit; a refractor
	 * stops the beam as a miss, so the altar cannot light a refractor directly.
	 */
	private static BeamTraceResult traceTrialBeam(Level level, BlockPos startPos, Direction direction, int maxRange) {
		BlockPos lastValid = startPos.m_5484_(direction, maxRange);
		for (int i = 1; i <= maxRange; i++) {
			BlockPos current = startPos.m_5484_(direction, i);
			BlockState state = level.m_8055_(current);

			if (state.m_60734_() instanceof BeamEmitter) {
				return new BeamTraceResult(current, true);
			}
			if (state.m_60734_() instanceof BeamRefractor || state.m_60804_(level, current)) {
				return new BeamTraceResult(current, false);
			}
			lastValid = current;
		}
		return new BeamTraceResult(lastValid, false);
	}

	@Nullable
	private static BlockPos traceFirstEmitter(Level level, BlockPos startPos, Direction direction, int maxRange) {
		for (int i = 1; i <= maxRange; i++) {
			BlockPos current = startPos.m_5484_(direction, i);
			BlockState state = level.m_8055_(current);

			if (state.m_60734_() instanceof BeamEmitter) {
				return current;
			}
			if (state.m_60734_() instanceof BeamRefractor || state.m_60804_(level, current)) {
				return null;
			}
		}
		return null;
	}

	public EntityType<?> getEntityType() {
		return this.entityType;
	}

	// Getters
	public int getDifficultyLevel() {
		return this.difficultyLevel;
	}

	public boolean isGived() {
		return this.gived;
	}

	public boolean isPressed() {
		return this.pressed;
	}

	public long getCooldownEndTime() {
		return this.cooldownEndTime;
	}

	public int getAllSpawnedMobs() {
		return this.allSpawnedMobs;
	}

	/**
	 * Returns the live list, not a copy, so callers change the tracked set directly.
	 */
	public List<UUID> getSpawnedEntities() {
		return this.spawnedEntities;
	}

	/**
	 * Returns the live list, so additions by callers count as detected players.
	 */
	public List<UUID> getDetectedPlayers() {
		return this.detectedPlayers;
	}

	public TrialInfo getConfig() {
		return this.config;
	}

	public long getNextMobSpawnsAt() {
		return this.nextMobSpawnsAt;
	}

	public long getCooldownToEjection() {
		return this.cooldownToEjection;
	}

	public String getCurrentWaveId() {
		return this.currentWaveId;
	}

	public List<String> getSpawnData() {
		return this.spawnData;
	}

	public List<String> getNextSpawnData() {
		return this.nextSpawnData;
	}

	public int getRadius() {
		return this.radius;
	}

	public boolean isClientPlayerNearby() {
		return this.clientPlayerNearby;
	}

	@Nullable
	public BlockPos getClientTracedEnd() {
		return this.clientTracedEnd;
	}

	public boolean isClientTracedHit() {
		return this.clientTracedHit;
	}

	public List<BlockPos> getRefractorCache() {
		return this.refractorCache;
	}

	public List<BlockPos> getEmitterCache() {
		return this.emitterCache;
	}

	public Pair<BlockPos, Integer> getBeamTargetCache() {
		return this.beamTargetCache;
	}

	public int getCacheRefreshCooldown() {
		return this.cacheRefreshCooldown;
	}

	public int getTickCount() {
		return this.tickCount;
	}

	/**
	 * Returns the live set that the server beam pass compares and replaces.
	 */
	public Set<BlockPos> getPoweredEmitters() {
		return this.poweredEmitters;
	}

	@Nullable
	public Vec3 getClientActiveEnd() {
		return this.clientActiveEnd;
	}

	@Nullable
	public Vec3 getClientQueuedEnd() {
		return this.clientQueuedEnd;
	}

	public float getClientBeamProgress() {
		return this.clientBeamProgress;
	}

	public boolean isClientBeamRetracting() {
		return this.clientBeamRetracting;
	}

	public TrialType getTrialType() {
		return this.trialType;
	}

	@Override
	public AnimationController getController() {
		return this.controller;
	}

	public BlockEntity getAnimatedTile() {
		return this;
	}

	@Override
	public void setState(Level level, TrialState trialSpawnerState) {
		if (trialSpawnerState == null) return;
		BlockState blockState = level.m_8055_(this.m_58899_());
		level.m_7731_(this.m_58899_(), blockState.m_61124_(TrialBlock.TRIAL_SPAWNER_STATE, trialSpawnerState), 3);
		this.markUpdated();
	}

	@Override
	public TrialState getState() {
		// A block without the property reads as INACTIVE.
		return !m_58900_().m_61138_(TrialBlock.TRIAL_SPAWNER_STATE) ? TrialState.INACTIVE : m_58900_().m_61143_(TrialBlock.TRIAL_SPAWNER_STATE);
	}

	@Override
	public void markUpdated() {
		this.m_6596_();
		if (this.f_58857_ != null) {
			this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
		}
	}

	public String getId() {
		return this.id;
	}

	/**
	 * Does not mark the tile changed.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public boolean isBeamActive() { return this.beamActive; }

	@Nullable public BlockPos getBeamEndPos() { return this.beamEndPos; }

	public boolean isBeamHitTarget() { return this.beamHitTarget; }

	public Direction getDirection() { return this.direction; }

	/**
	 * Does not mark the tile changed; callers that need a save or a sync must call markUpdated.
	 */
	public void setDirection(Direction direction) {
		this.direction = direction;
	}

}
