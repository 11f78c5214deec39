/*
 * Runs a crystal entity that cannot be damaged while any of up to three nearby BlightNode entities
 * are linked to it. Vulnerability, dormancy and the node UUIDs live in synced entity data, so
 * server changes reach clients; nearly all state changes happen only on the server. Once f_19797_
 * exceeds 5, the server links the nearest nodes. destroyNode and reviveNode then switch the
 * crystal between protected and vulnerable. While it is protected and awake, it spawns
 * ShatteredEcho entities on a timer. A vulnerable crystal can be marked by a resonator item, and
 * deactivate then makes it dormant for a fixed number of ticks. Client effects go to
 * EnigmaWitherCrystalClient, and the nested renderer draws the model and pulsing beams.
 */
package it.callefen.etheria.entities;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import it.callefen.ethecore.systems.animations.AnimationStorage;
import it.callefen.ethecore.systems.animations.base.IAnimatedEntity;
import it.callefen.ethecore.systems.animations.components.AnimationSet;
import it.callefen.ethecore.systems.animations.components.GeometryChanges;
import it.callefen.ethecore.systems.animations.components.LoopMode;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.ethecore.systems.geometry.GeometryStorage;
import it.callefen.ethecore.systems.geometry.data.GeometryData;
import it.callefen.etheria.client.gui.overlay.TitleOverlayComponent;
import it.callefen.etheria.client.gui.overlay.data.IOverlayProvider;
import it.callefen.etheria.client.gui.overlay.data.OverlayComponent;
import it.callefen.etheria.client.renderer.tiles.EtherDistributorRenderer;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.utils.ParticleUtils;
import it.callefen.etheria.utils.RandomUtils;
import it.callefen.etheria.utils.RenderUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;

public class EnigmaWitherCrystal extends Projectile implements IAnimatedEntity, IOverlayProvider, IMageMiconEntryItem {

    /**
     * Three synced slots, each holding an optional BlightNode UUID; an empty slot means no live
     * link in that position.
     */
    private static final EntityDataAccessor<Optional<UUID>> NODE_1 = SynchedEntityData.m_135353_(EnigmaWitherCrystal.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Optional<UUID>> NODE_2 = SynchedEntityData.m_135353_(EnigmaWitherCrystal.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Optional<UUID>> NODE_3 = SynchedEntityData.m_135353_(EnigmaWitherCrystal.class, EntityDataSerializers.f_135041_);

    /**
     * Fixes the slot order used by linking, destroying, reviving, node lookup and the
     * "LinkedNode0".."LinkedNode2" save keys, so index i always maps to the same slot.
     */
    static final List<EntityDataAccessor<Optional<UUID>>> NODE_ACCESSORS = List.of(NODE_1, NODE_2, NODE_3);

    /**
     * Both flags are synced, so the client renderer, overlay and hurt handling all see the state
     * the server set.
     */
    private static final EntityDataAccessor<Boolean> IS_VULNERABLE = SynchedEntityData.m_135353_(EnigmaWitherCrystal.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> IS_DORMANT = SynchedEntityData.m_135353_(EnigmaWitherCrystal.class, EntityDataSerializers.f_135035_);

    /**
     * Counted only on server ticks where the crystal is neither vulnerable nor dormant, so paused
     * time does not advance the next wave.
     */
    private static final int ECHO_COOLDOWN = 600;

    /**
     * Ticked once per entity tick in m_8119_ and applied with partial ticks by the renderer each
     * frame.
     */
    private final AnimationController controller = new AnimationController(this);
    /**
     * Shared by echo placement, the random drop in deactivate and the renderer's shake, so it is
     * used on both sides.
     */
    public final Random random = RandomUtils.random();

    // Timer per lo spegnimento temporaneo
    private int dormantTime = 0;
    boolean wasDormant = false;

    /**
     * Saved as "NodesLinked"; once true, linkNodes never runs again for this crystal, even if it
     * found no nodes.
     */
    private boolean linked = false;
    /**
     * Counts up to ECHO_COOLDOWN and resets to zero when a wave fires; it is not saved, so a
     * reloaded crystal starts from zero.
     */
    private int spawnTimer = 0;

    public EnigmaWitherCrystal(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
        this.m_20242_(true);
    }

    public EnigmaWitherCrystal(Level level, float damage, String element) {
        super(EntityRegistry.ENIGMA_CRYSTAL.get(), level);
        this.m_20242_(true);
    }

    /**
     * Registers the defaults on both sides: not vulnerable, not dormant and all three node slots
     * empty.
     */
    protected void m_8097_() {
        this.f_19804_.m_135372_(IS_VULNERABLE, false);
        this.f_19804_.m_135372_(NODE_1, Optional.empty());
        this.f_19804_.m_135372_(NODE_2, Optional.empty());
        this.f_19804_.m_135372_(NODE_3, Optional.empty());
        this.f_19804_.m_135372_(IS_DORMANT, false);
    }

    public boolean isVulnerable() {
        return this.f_19804_.m_135370_(IS_VULNERABLE);
    }

    /**
     * The transition fires only on a false-to-true change and runs before the flag is written, so
     * it still sees the old state. Loading writes the flag directly, so a crystal saved as
     * vulnerable does not replay the transition when it is read back.
     */
    public void setVulnerable(boolean vulnerable) {
        boolean was = this.isVulnerable();
        if (!was && vulnerable) {
            triggerTransition();
        }
        this.f_19804_.m_135381_(IS_VULNERABLE, vulnerable);
    }

    public boolean isDormant() {
        return this.f_19804_.m_135370_(IS_DORMANT);
    }

    /**
     * Writes only the flag; the wake-up countdown in dormantTime is set separately by deactivate
     * or by loading.
     */
    public void setDormant(boolean dormant) {
        this.f_19804_.m_135381_(IS_DORMANT, dormant);
    }

    /**
     * Runs only on the server and only while not linked. It searches the crystal's bounding box
     * grown by 15 blocks, sorts the BlightNodes it finds by ascending m_20280_ against the
     * crystal, and fills slots 0 to limit-1 in that order. Each chosen node gets setHeart with
     * this crystal's UUID. With five nodes in range only the nearest three are kept; with none,
     * all slots stay as they were and linked still becomes true.
     */
    private void linkNodes() {
        if (this.m_9236_().f_46443_ || this.linked) return;

        List<BlightNode> nearbyNodes = this.m_9236_().m_45976_(
                BlightNode.class,
                this.m_20191_().m_82400_(15.0)
        );

        // Ordina per distanza
        nearbyNodes.sort(Comparator.comparingDouble((BlightNode n) -> n.m_20280_(this)));

        // Prendi fino a 3 nodi
        int limit = Math.min(3, nearbyNodes.size());

        for (int i = 0; i < limit; i++) {
            BlightNode node = nearbyNodes.get(i);

            // Salva l'UUID nel DataAccessor corrispondente
            this.f_19804_.m_135381_(NODE_ACCESSORS.get(i), Optional.of(node.m_20148_()));

            // Il nodo sa chi è il suo Cuore
            node.setHeart(this.m_20148_());
        }

        this.linked = true;
    }

    /**
     * Server only. It clears every slot holding nodeUuid and counts the other filled slots.
     * Example: slots A, B and empty; destroying A leaves active at 1, so nothing else changes;
     * destroying B then leaves 0 and makes the crystal vulnerable. If no slot is filled at all,
     * any call makes it vulnerable.
     */
    public void destroyNode(UUID nodeUuid) {
        if (this.m_9236_().f_46443_) return;

        int active = 0;
        for (EntityDataAccessor<Optional<UUID>> accessor : NODE_ACCESSORS) {
            Optional<UUID> currentUuid = this.f_19804_.m_135370_(accessor);

            if (currentUuid.isPresent()) {
                if (currentUuid.get().equals(nodeUuid)) {
                    // Rimuovo questo nodo
                    this.f_19804_.m_135381_(accessor, Optional.empty());
                } else {
                    active++;
                }
            }
        }

        // Se tutti sono morti (active == 0) e non ero ancora vulnerabile -> Vulnerabilità
        if (active <= 0) {
            if (!this.isVulnerable()) {
                this.setVulnerable(true);
            }
        }
    }

    /**
     * Server only. It writes nodeUuid into the first slot that is empty or already holds it, then
     * stops. When all three slots hold other UUIDs, nothing is added and vulnerability is
     * unchanged. Clearing vulnerability through setVulnerable(false) never fires the transition,
     * which runs only on a false-to-true change.
     */
    public void reviveNode(UUID nodeUuid) {
        if (this.m_9236_().f_46443_) return;

        boolean added = false;
        for (EntityDataAccessor<Optional<UUID>> accessor : NODE_ACCESSORS) {
            Optional<UUID> currentUuid = this.f_19804_.m_135370_(accessor);

            // Cerco un punto libero
            if (currentUuid.isEmpty() || currentUuid.get().equals(nodeUuid)) {
                this.f_19804_.m_135381_(accessor, Optional.of(nodeUuid));
                added = true;
                break;
            }
        }

        if (added) {
            // Un nodo è tornato: non più vulnerabile
            if (this.isVulnerable()) {
                this.setVulnerable(false);
            }
        }
    }

    // --- ECHOES ---

    private void spawnEchoes() {
        // Echoes are paused on the client, while vulnerable and while dormant; the timer does not
        // advance in those ticks.
        if (this.m_9236_().f_46443_ || this.isVulnerable() || this.isDormant()) return;
        spawnTimer++;

        if (spawnTimer >= ECHO_COOLDOWN) {
            spawnTimer = 0;

            // Trova i player nel raggio
            List<Player> nearbyPlayers = this.m_9236_().m_6443_(
                    Player.class,
                    this.m_20191_().m_82400_(30.0),
                    player -> !player.m_5833_() && !player.m_7500_()
            );

            int playerCount = nearbyPlayers.size();

            if (playerCount > 0) {
                // 1 Player -> 1 Eco
                // 2 Player -> 3 Echi
                // 3 Player -> 4 Echi
                int echoesToSpawn;

                if (playerCount == 1) {
                    echoesToSpawn = 1;
                } else {
                    // The cast truncates: 2 players give 3.0, so 3 echoes; 3 give 4.5, so 4; 4
                    // give 6.
                    echoesToSpawn = (int) (playerCount * 1.5f);
                }

                // Esegui spawn
                for (int i = 0; i < echoesToSpawn; i++) {
                    ShatteredEcho shate = new ShatteredEcho(EntityRegistry.SHATTERED_ECHO.get(), this.m_9236_());

                    // Posizionamento intorno al cristallo
                    double angle = this.random.nextDouble() * Math.PI * 2;
                    // Example: a crystal at x=100, z=100 with angle 0 and radius 4 targets x=104,
                    // z=100.
                    double radius = 4.0 + this.random.nextDouble() * 6.0; // 4-10 blocchi dal centro

                    double targetX = this.m_20185_() + Math.cos(angle) * radius;
                    double targetZ = this.m_20189_() + Math.sin(angle) * radius;

                    // Altezza adattiva
                    BlockPos surfacePos = this.m_9236_().m_5452_(
                            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                            BlockPos.m_274561_(targetX, this.m_20186_(), targetZ)
                    );

                    shate.m_6034_(surfacePos.m_123341_() + 0.5, surfacePos.m_123342_() + 1.0, surfacePos.m_123343_() + 0.5);
                    this.m_9236_().m_7967_(shate);
                }
            }
        }
    }

    /**
     * Resolves each filled slot to an entity: on the client through EnigmaWitherCrystalClient, on
     * the server through the ServerLevel lookup. It returns a new list in slot order with only
     * BlightNodes that pass m_6084_ and are not dormant. Slots whose entity is missing or of
     * another type are skipped, so the list can be shorter than the number of filled slots.
     */
    public List<BlightNode> getNodes() {
        List<BlightNode> nodes = new ArrayList<>();

        for (EntityDataAccessor<Optional<UUID>> accessor : NODE_ACCESSORS) {
            this.f_19804_.m_135370_(accessor).ifPresent(uuid -> {
                Entity entity = null;

                // Recupero Entity compatibile Client/Server
                if (this.m_9236_().f_46443_) {
                    // Lato Client: Usa il registro tracciato
                    entity = DistExecutor.unsafeCallWhenOn(Dist.CLIENT, () -> () -> EnigmaWitherCrystalClient.getClientEntity(this, uuid));
                } else {
                    // Lato Server: Usa getEntity
                    entity = ((ServerLevel) this.m_9236_()).m_8791_(uuid);
                }

                // Verifica se è un BlightNode, vivo e non dormiente
                if (entity instanceof BlightNode node) {
                    if (node.m_6084_() && !node.isDormant()) {
                        nodes.add(node);
                    }
                }
            });
        }
        return nodes;
    }

    /**
     * Called from setVulnerable before the flag changes. The server plays two sounds at volume 2.0
     * and pitch 0.5 at the crystal's position, while the client hands the effect to
     * EnigmaWitherCrystalClient.
     */
    private void triggerTransition() {
        if (!this.m_9236_().f_46443_) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11738_, SoundSource.HOSTILE, 2.0F, 0.5F);

            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11983_, SoundSource.HOSTILE, 2.0F, 0.5F);
        }else {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> EnigmaWitherCrystalClient.triggerTransition(this));
        }
    }

    // --- TICK LOGIC ---

    @Override
    public void m_8119_() {
        // The super tick and the animation controller run every tick, dormant or not, so animation
        // timing keeps advancing while the crystal is asleep.
        super.m_8119_();
        this.controller.tick();

        // Runs on every client tick, before the dormant check, so it also runs after the crystal
        // wakes.
        if(this.m_9236_().f_46443_) DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> EnigmaWitherCrystalClient.tickDormantRecovery(this));

        if (this.isDormant()) {

            if(this.m_9236_().f_46443_) DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> EnigmaWitherCrystalClient.tickDormant(this));
            else {
                // The countdown exists only on the server; clients learn of the wake-up through
                // the synced flag. A crystal loaded as dormant with a timer of 0 drops to -1 on
                // its first tick and wakes at once.
                this.dormantTime--;
                if (this.dormantTime <= 0) {
                    this.setDormant(false); // Fine spegnimento
                }
            }
            // Returning here skips linking, echo spawning, fog and particles for the whole dormant
            // period.
            return; // Esco subito, nessuna logica attiva
        }

        if (!this.m_9236_().f_46443_) {
            // Linking ritardato (dopo il tick 5)
            if (!this.linked && this.f_19797_ > 5) {
                linkNodes();
            }

            spawnEchoes();
        } else {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> EnigmaWitherCrystalClient.tickFog(this));
        }

        // Particelle di cuore che pulsa
        if (this.m_9236_().m_5776_()) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> EnigmaWitherCrystalClient.tickParticles(this));
        }
    }

    // --- INTERAZIONE ---

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Da dormiente ignora i danni
        if (this.isDormant()) return false;

        if (!this.isVulnerable()) {
            // The client and server each react to a blocked hit on their own side, and both return
            // false so no damage is applied.
            if(this.m_9236_().f_46443_) DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> EnigmaWitherCrystalClient.hurtClient(this));
            else {
                // Suoni di colpo inefficace
                this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_12346_, SoundSource.HOSTILE, 1.0F, 0.8F);
                this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_144245_, SoundSource.HOSTILE, 1.0F, 0.5F);
            }

            return false;
        }
        // Damage reaches the normal handling only when the crystal is awake and vulnerable; in
        // every other case it is rejected before that.
        return super.m_6469_(source, amount);
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        // A dormant crystal passes, and so does an awake one that is not vulnerable or is held
        // with anything other than RESONATOR_OF_SOURCE.
        if (this.isDormant()) return InteractionResult.PASS;

        if (this.isVulnerable()) {
            ItemStack stack = player.m_21120_(hand);

            // Check Risonatore
            if (stack.m_41720_() == ItemRegistry.RESONATOR_OF_SOURCE.get()) {
                // Points the held resonator at this entity's id, removes any stored block target,
                // and records the player's current m_21223_ value as "lastHealth".
                CompoundTag tag = stack.m_41784_();

                tag.m_128405_("targetEntity", this.m_19879_()); // Target: questa entità
                tag.m_128473_("targetPos"); // Scordo i blocchi
                tag.m_128350_("lastHealth", player.m_21223_());

                player.m_6672_(hand);
                // The result depends on whether this call runs on the client, so each side returns
                // its own outcome for the same interaction.
                return InteractionResult.m_19078_(this.m_9236_().f_46443_);
            }
        }
        return InteractionResult.PASS;
    }

    /**
     * Server only. It always drops one TANGLED_ECHO and, when nextFloat is below 0.7, also a
     * SUNKEN_WISH. It then sleeps for 36000 ticks, which is 30 minutes at 20 ticks per second.
     * Vulnerability and node slots are left as they are, so the crystal wakes in the same state.
     */
    public void deactivate() {
        if (!this.m_9236_().f_46443_) {
            this.m_19998_(ItemRegistry.TANGLED_ECHO.get());

            if (this.random.nextFloat() < 0.7f) {
                this.m_19998_(ItemRegistry.SUNKEN_WISH.get());
            }

            this.setDormant(true);
            this.dormantTime = 36000; // 30 Minuti (tick)
        }
    }

    /**
     * Returns false while dormant, matching the hurt and interaction handlers that also ignore a
     * sleeping crystal.
     */
    public boolean m_6087_() {
        return !this.isDormant();
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.f_19804_.m_135381_(IS_VULNERABLE, tag.m_128471_("IsVulnerable"));
        this.linked = tag.m_128471_("NodesLinked");
        // Goes through setDormant, which only writes the flag, so loading never triggers side
        // effects.
        this.setDormant(tag.m_128471_("IsDormant"));
        this.dormantTime = tag.m_128451_("DormantTimer");

        // A slot whose "LinkedNode" key is absent is cleared, because save writes only filled
        // slots; this keeps empty slots empty after a save and load.
        for (int i = 0; i < 3; i++) {
            if (tag.m_128403_("LinkedNode" + i)) {
                this.f_19804_.m_135381_(NODE_ACCESSORS.get(i), Optional.of(tag.m_128342_("LinkedNode" + i)));
            } else {
                this.f_19804_.m_135381_(NODE_ACCESSORS.get(i), Optional.empty());
            }
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("IsVulnerable", this.isVulnerable());
        tag.m_128379_("NodesLinked", this.linked);
        tag.m_128379_("IsDormant", this.isDormant());
        // Saving the remaining countdown lets a dormant crystal resume the same wait after a
        // reload.
        tag.m_128405_("DormantTimer", this.dormantTime);

        for (int i = 0; i < 3; i++) {
            int finalI = i;
            this.f_19804_.m_135370_(NODE_ACCESSORS.get(i)).ifPresent(uuid -> tag.m_128362_("LinkedNode" + finalI, uuid));
        }
    }

    @Override
    public void onRemovedFromWorld() {

        // Only clients hold fog zones; the zone is keyed by this crystal's UUID and is removed
        // before the base removal runs.
        if(this.m_9236_().f_46443_){
            ParticleUtils.FogZoneManager.removeZone(this.m_20148_());
        }

        super.onRemovedFromWorld();
    }

    @Override
    public boolean shouldShowOverlay(Player player) {
        // Hides the overlay while dormant, matching the renderer, which draws nothing then.
        return !this.isDormant();
    }

    @Override
    public List<OverlayComponent> addOverlayComponents(List<OverlayComponent> components, boolean isExtendedMode) {
        // The incoming components and the extended-mode flag are not used; the result is a new
        // list containing only the entity's name as a title.
        List<OverlayComponent> list = new ArrayList<>();

        list.add(new TitleOverlayComponent(this.m_7755_().getString()));

        return list;
    }

    @Override
    public Element getElement() { return Element.ENIGMA; }

    @Nonnull
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses the Forge spawning packet so the client creates this modded entity type when it
        // enters tracking range.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public AnimationController getController() {
        return controller;
    }

    public Entity getAnimatedEntity() {
        return this;
    }

    @Override
    public Chapter getChapter() {
        return MageMiconUtils.getChapter("basics", "enigma_secret");
    }

    public static class Render extends EntityRenderer<EnigmaWitherCrystal> {
        public Render(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void m_7392_(@NotNull EnigmaWitherCrystal crystal, float entityYaw, float partialTicks, @NotNull PoseStack poseStack, @NotNull MultiBufferSource buffer, int light) {

            // Draws nothing while dormant, so a sleeping crystal is invisible as well as
            // untouchable.
            if (crystal.isDormant()){
                return;
            }

            // The model and animation set are looked up by resource location each frame, and
            // "idle" is requested on every call in LOOP mode.
            GeometryData model = GeometryStorage.getGeometry(new ResourceLocation("etheria", "geometry/breach_heart.geo.json"));

            AnimationController controller = crystal.getController();

            AnimationSet animations = AnimationStorage.getAnimationSet(new ResourceLocation("etheria", "animations/breach_heart.animation.json"));

            controller.startAnimation("idle", animations.get("idle"), LoopMode.LOOP);

            GeometryChanges changes = controller.apply(partialTicks);

            model.applyAnimChanges(changes);

            boolean vulnerable = crystal.isVulnerable();

            // Wall-clock bobbing: the time modulo 3600 ms divided by 10 gives 0 to 359.9 degrees,
            // one cycle every 3.6 seconds. Example: at 900 ms the angle is 90, the sine is 1, and
            // the model sits at 1.1 with the -0.5 + 1.5 base of 1.0.
            long time = System.currentTimeMillis();
            float angle = (time % 3600) / 10.0f;
            float yOffset = Mth.m_14031_((float) Math.toRadians(angle)) * 0.1f;
            poseStack.m_85836_();
            poseStack.m_85837_(0, yOffset - 0.5 + 1.5, 0);
            RenderSystem.setShaderTexture(0, this.m_5478_(crystal));
            Minecraft.m_91087_().m_91097_().m_174784_(this.m_5478_(crystal));
            RenderType renderType = RenderUtils.getGlowingEffect(this.m_5478_(crystal));
            // The last argument is 0.9 when vulnerable and 0.6 otherwise; the push and pop around
            // this call keep the bob translation off the beams.
            model.renderModel(poseStack, buffer.m_6299_(renderType), light, OverlayTexture.f_118083_, vulnerable ? 0.9f : 0.6f);
            poseStack.m_85849_();

            // 1. Setup del Beacon
            poseStack.m_85836_();

            // Tremolio quando vulnerabile
            float shakeX = vulnerable ? (crystal.random.nextFloat() - 0.5f) * 0.15f : 0f;
            float shakeZ = vulnerable ? (crystal.random.nextFloat() - 0.5f) * 0.15f : 0f;

            // Traslazione centrata sull'entità
            poseStack.m_85837_(-0.5 + shakeX, 0.0, -0.5 + shakeZ);

            // timeAnim cycles through 0 to 1.2. Power rises linearly to 1 over the first 0.2, then
            // falls as the square root of 1 - (t - 0.2), which reaches 0 at 1.2. Example: at t =
            // 0.1 power is 0.5; at t = 0.7 it is sqrt(0.5), about 0.707.
            float timeAnim = (float)(Blaze3D.m_83640_() % 1.2f);
            // Pulsazione: Su veloce, Giù lento
            float power = (timeAnim < 0.2f) ? (timeAnim / 0.2f) : (float)Math.pow(1.0f - ((timeAnim - 0.2f)), 0.5f);

            // Clamp per sicurezza
            power = Mth.m_14036_(power, 0.0f, 1.0f);
            float heightScale = power;

            // Colori
            Color beamColor;
            Color coreColor;

            if (vulnerable) {
                // MODALITÀ VULNERABILE: Rosso Sangue / Bianco
                beamColor = new Color(220, 20, 40);
                coreColor = Color.WHITE;
            } else {
                // MODALITÀ ATTIVA: colori dell'elemento
                beamColor = ElementsUtils.getEndColorByElement(Element.ENIGMA);
                coreColor = ElementsUtils.getColorByElement(Element.ENIGMA);
            }

            // 2. Size
            float radius = 8.0f * heightScale; // Colonna outer
            float outerSize = 3.0f * heightScale / 1.5f;
            float innerSize = 2.5f * heightScale / 1.5f;

            // Rendering: raggio esterno e nucleo
            EtherDistributorRenderer.renderStaticCrossBeam(poseStack, buffer, radius, outerSize, beamColor, heightScale, 0.0f, true);
            EtherDistributorRenderer.renderStaticCrossBeam(poseStack, buffer, radius, innerSize, coreColor, heightScale * 0.8f, 0.0f, true);


            poseStack.m_85849_();
        }

        @Override
        public @NotNull ResourceLocation m_5478_(EnigmaWitherCrystal crystal) {
            // Supplies the same texture used for the shader binding, the texture manager call and
            // the glowing render type.
            return new ResourceLocation("etheria", "textures/entity/breach_heart.png");
        }
    }
}
