/*
 * Block entity for an altar that holds up to six distinct items, with a persisted ether store that
 * only works once a collector item is inside. The shared static tick splits by side. On the client
 * it keeps one spawn-progress value per stored item and draws the orbit, trail and stream
 * particles. On the server it fills the ether store and trickles ether into nearby players' items.
 * Item list and ether values travel to the client through the same NBT written for saving, and the
 * client rebuilds its visual state from that.
 */
package it.callefen.etheria.tiles;

import it.callefen.ethecore.systems.animations.base.IAnimatedTile;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.ethecore.systems.particles.data.GlowSmokeParticleData;
import it.callefen.etheria.client.gui.overlay.ActionHintComponent;
import it.callefen.etheria.client.gui.overlay.EtherBarComponent;
import it.callefen.etheria.client.gui.overlay.ItemInventoryComponent;
import it.callefen.etheria.client.gui.overlay.TitleOverlayComponent;
import it.callefen.etheria.client.gui.overlay.data.IOverlayProvider;
import it.callefen.etheria.client.gui.overlay.data.OverlayComponent;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.items.base.IEtherEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.TileRegistry;
import it.callefen.etheria.utils.EtherUtils;
import it.callefen.etheria.utils.EtheriaParticles;
import it.callefen.etheria.utils.ParticleUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

public class ControlAltarTile extends BlockEntity implements IAnimatedTile, IOverlayProvider {
  /**
   * Upper bound on entries in items, checked by canAddItem; also the largest n the orbit layout
   * sees.
   */
  public static final int MAX_ITEMS = 6;
  public static final int COLLECTOR_MAX_ETHER = 800;
  /**
   * Ether generation accumulates progress points per tick; each full 400 converts into one ether
   * point.
   */
  public static final int ETHER_GEN_THRESHOLD = 400;
  public static final int CHARGE_RADIUS = 8;

  private final AnimationController controller;
  public int tickCount = 0;

  /**
   * Stored items, at most one stack per item type, since canAddItem rejects any item already
   * present.
   */
  private final NonNullList<ItemStack> items = NonNullList.m_122779_();
  /**
   * Client-only list, index-aligned with items, of each item's appear animation from 0 to 1; it is
   * resized in tick, not saved.
   */
  public final List<Float> itemSpawnProgress = new ArrayList<>();

  private int ether = 0;
  /**
   * Stays 0 until a collector is added or loaded, then 800; getMaxEther reports 800 whenever a
   * collector is present regardless.
   */
  private int maxEther = 0;
  private int etherGenProgress = 0;

  public static final Color COLOR_GOLD = new Color(255, 205, 110);
  public static final Color COLOR_CORE = new Color(240, 250, 255);

  public ControlAltarTile(BlockPos pos, BlockState state) {
    super(TileRegistry.CONTROL_ALTAR.get(), pos, state);
    this.controller = new AnimationController(this);
  }

  /**
   * Linear scan over at most six stacks, matching by item type only and ignoring count and tags.
   */
  public boolean hasItem(Item item) {
    for (ItemStack itemStack : items) {
      if (!itemStack.m_41619_() && itemStack.m_41720_() == item) {
        return true;
      }
    }
    return false;
  }
  public boolean hasKorLunar() { return hasItem(BlockRegistry.KOR_LUNAR_TREE.get().m_5456_()); }
  public boolean hasAnvil() { return hasItem(BlockRegistry.ETHER_ANVIL.get().m_5456_()); }
  public boolean hasCollector() { return hasItem(BlockRegistry.ETHER_COLLECTOR.get().m_5456_()); }
  public boolean canAddItem() { return items.size() < MAX_ITEMS; }
  /**
   * Accepts only a non-empty stack whose item type is not already stored, and only while fewer
   * than six items are held.
   */
  public boolean canAddItem(ItemStack stack) { return canAddItem() && !stack.m_41619_() && !hasItem(stack.m_41720_()); }
  /**
   * Silently ignores a rejected stack; the stack object is kept as given, and a collector also
   * raises the ether cap to 800.
   */
  public void addItem(ItemStack stack) {
    if (canAddItem(stack)) {
      items.add(stack);
      if (stack.m_41720_() == BlockRegistry.ETHER_COLLECTOR.get().m_5456_()) {
        maxEther = COLLECTOR_MAX_ETHER;
      }
      m_6596_();
      // Only the server pushes a block update, which sends the new item list to clients through
      // the update tag.
      if (f_58857_ != null && !f_58857_.f_46443_) {
        f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
      }
    }
  }
  public NonNullList<ItemStack> getItems() {
    return items;
  }

  public int getEther() {
    return ether;
  }

  public int getMaxEther() {
    return hasCollector() ? COLLECTOR_MAX_ETHER : maxEther;
  }

  public int getEtherGenProgress() {
    return etherGenProgress;
  }

  /**
   * Place item i of n on a horizontal ring around the block centre. Items are spaced 2π/n apart
   * and the ring turns with tickCount. The radius grows with the eased spawn progress, so a new
   * item flies out from the centre. For example n = 3 puts the items 120 degrees apart at radius
   * 1.18 once fully spawned. y bobs around 1.25 by up to 0.1, and that bob is also scaled by the
   * ease.
   */
  public static Vec3 getItemLocalPos(int i, int n, float tickCount, float spawnProgress) {
    float eased = easeOutBack(spawnProgress);
    double baseRadius = 1.18;
    double radius = baseRadius * eased;
    double orbitSpeed = 0.0483321946706122;
    double angle = tickCount * orbitSpeed + (i * (2 * Math.PI / n));
    double waveY = Math.sin(tickCount * 0.08 + i * 1.4) * 0.1;

    double x = Math.cos(angle) * radius;
    double y = 1.25 + waveY * eased;
    double z = Math.sin(angle) * radius;
    return new Vec3(x, y, z);
  }

  /**
   * Shared ticker for both sides; the animation controller and tickCount advance on both before
   * the side split.
   */
  public static <T extends BlockEntity> void tick(Level level, BlockPos pos, BlockState state, T tile) {
    if (!(tile instanceof ControlAltarTile altar)) return;
    altar.controller.tick();
    altar.tickCount++;
    Vec3 corePos = new Vec3(pos.m_123341_()+0.5, pos.m_123342_()+1.05, pos.m_123343_()+0.5);

    if (level.f_46443_) {
      // Each newly synced item gets a progress slot starting at 0 plus a gold burst at the core;
      // removed items drop slots from the end.
      while (altar.itemSpawnProgress.size() < altar.items.size()) {
        altar.itemSpawnProgress.add(0f);
        spawnItemMaterializeBurst(level, corePos);
      }
      while (altar.itemSpawnProgress.size() > altar.items.size()) {
        altar.itemSpawnProgress.remove(altar.itemSpawnProgress.size()-1);
      }
      for (int i = 0; i < altar.itemSpawnProgress.size(); i++) {
        float cur = altar.itemSpawnProgress.get(i);
        // Adds 0.05 per tick, so an item reaches full size in 20 ticks.
        if (cur < 1f) altar.itemSpawnProgress.set(i, Math.min(1f, cur + 0.05f));
      }
      int n = altar.items.size();
      if (n > 0) {
        if (altar.tickCount % 2 == 0) {
          double ringAngle = level.f_46441_.m_188500_() * Math.PI * 2;
          double rx = pos.m_123341_() + 0.5 + Math.cos(ringAngle) * 1.18;
          double rz = pos.m_123343_() + 0.5 + Math.sin(ringAngle) * 1.18;
          level.m_6493_(new GlowingParticleData(COLOR_GOLD, 0.07f, 12, 0.001F),
              true,
              rx, pos.m_123342_() + 1.25, rz,
              0.0, 0.003, 0.0);
        }
        for (int i = 0; i < n; i++) {
          // Guard for a mismatch between the lists, falling back to fully spawned.
          float spawnProg = i < altar.itemSpawnProgress.size() ? altar.itemSpawnProgress.get(i) : 1f;
          Vec3 local = getItemLocalPos(i, n, altar.tickCount, spawnProg);
          Vec3 itemPos = new Vec3(
              pos.m_123341_() + 0.5 + local.f_82479_,
              pos.m_123342_() + local.f_82480_,
              pos.m_123343_() + 0.5 + local.f_82481_
          );
          double orbitSpeed = 0.0483321946706122;
          double angle = altar.tickCount * orbitSpeed + (i * (2 * Math.PI / n));
          // Tangent of the orbit at this angle; the smoke is placed 1.5 steps behind the item and
          // drifts backward, giving a trail.
          double vx = -Math.sin(angle) * 0.03;
          double vz = Math.cos(angle) * 0.03;
          Color itemColor = ElementsUtils.getRandomColorByElement(Element.ETHER);
          level.m_6493_(
              new GlowSmokeParticleData(itemColor.getRGB(), 0.16f * spawnProg, 14, 0.002f, 1.2f, false, true, false),
              true,
              itemPos.f_82479_ - vx * 1.5, itemPos.f_82480_, itemPos.f_82481_ - vz * 1.5,
              -vx * 0.35, 0.004, -vz * 0.35
          );
          level.m_6493_(
              new GlowingParticleData(COLOR_CORE, 0.10f * spawnProg, 4, 0F),
              true,
              itemPos.f_82479_, itemPos.f_82480_, itemPos.f_82481_, 0.0, 0.0, 0.0
          );
          // Phases streams by index: items 0 to 5 fire at tickCount mod 16 equal to 0, 4, 8, 12,
          // 0, 4, so items 0 and 4 share a beat. Each fires only after its spawn progress passes
          // 0.4, about eight or nine ticks in.
          if (altar.tickCount % 16 == (i*4)%16 && spawnProg > 0.4f) {
            ParticleUtils.EtherStream stream = new ParticleUtils.EtherStream(
                corePos,
                itemPos,
                ElementsUtils.getRandomColorByElement(Element.ELECTRO),
                COLOR_GOLD,
                0.35f,
                0.025f,
                16f,
                22,
                0.0f,
                0.65f,
                ParticleUtils.EtherStreamPaths.dnaPath(0.09, 1.6, altar.tickCount*0.15),
                level.m_46472_()
            );
            ParticleUtils.EtherStream.StreamManager.spawn(stream);
          }
        }
      }
      return;
    }

    // -- SERVER: Ether Collector & passive generation/charging --
    if (!altar.hasCollector()) return;
    // Covers a tile loaded with a collector but a stale cap.
    if (altar.maxEther != COLLECTOR_MAX_ETHER) {
      altar.maxEther = COLLECTOR_MAX_ETHER;
    }
    if (altar.ether < altar.maxEther) {
      // Night adds 3 instead of 1. So a point takes 400 ticks by day and 134 at night, and any
      // leftover carries over through the subtraction.
      altar.etherGenProgress += isNightTime(level) ? 3 : 1;
      if (altar.etherGenProgress >= ETHER_GEN_THRESHOLD) {
        altar.etherGenProgress -= ETHER_GEN_THRESHOLD;
        altar.ether = Math.min(altar.maxEther, altar.ether + 1);
        altar.m_6596_();
        level.m_7260_(pos, state, state, 3);
      }
    }
    // Once per 20 ticks, every player within 8 blocks of the altar's box is considered while ether
    // lasts.
    if (altar.tickCount % 20 == 0 && altar.ether > 0) {
      AABB area = new AABB(pos).m_82400_(CHARGE_RADIUS);
      List<Player> players = level.m_45976_(Player.class, area);
      boolean changed = false;
      for (Player p : players) {
        if (altar.ether <= 0) break;
        // Scans slots in order and charges the first ether item below its own max.
        for (int i = 0; i < p.m_150109_().m_6643_() && altar.ether > 0; i++) {
          ItemStack invStack = p.m_150109_().m_8020_(i);
          if (invStack.m_41619_() || !(invStack.m_41720_() instanceof IEtherEntryItem etherItem)) continue;
          int cur = EtherUtils.getEther(invStack);
          int max = etherItem.getMaxEther();
          if (cur < max) {
            // Moves at most one point per player per pass.
            int transfer = Math.min(1, Math.min(altar.ether, max - cur));
            if (transfer > 0) {
              EtherUtils.setEther(invStack, cur + transfer);
              altar.ether -= transfer;
              changed = true;
              Vec3 playerBodyPos = p.m_20182_().m_82520_(0, p.m_20206_() * 0.55, 0);
              EtheriaParticles.send(level, pos.m_252807_(), "animateEtherTransfer", corePos, playerBodyPos, ElementsUtils.getRandomColorByElement(Element.ETHER));
              ParticleUtils.createSwirlParticleEffect(
                  level,
                  new GlowingParticleData(
                      ElementsUtils.getRandomColorByElement(Element.ETHER),
                      0.22F,
                      16,
                      0F
                  ),
                  p.m_20182_().m_82520_(0, 0.20, 0),
                  0.75,
                  1.3,
                  6,
                  0.09f,
                  0.03f
              );
              // Stops after one transfer, so each player gains at most one point every 20 ticks.
              break;
            }
          }
        }
      }
      // A single dirty mark and block update covers all transfers made in this pass.
      if (changed) {
        altar.m_6596_();
        level.m_7260_(pos, state, state, 3);
      }
    }
  }
  /**
   * Sixteen gold particles spread evenly on a horizontal circle with slightly randomised outward
   * speed.
   */
  private static void spawnItemMaterializeBurst(Level level, Vec3 pos) {
    for (int i = 0; i < 16; i++) {
      double ang = 2 * Math.PI * i / 16.0;
      double spd = 0.06 + level.f_46441_.m_188500_() * 0.04;
      level.m_6493_(
          new GlowingParticleData(COLOR_GOLD, 0.22f, 16, 0F),
          true,
          pos.f_82479_, pos.f_82480_, pos.f_82481_,
          Math.cos(ang) * spd,
          0.03,
          Math.sin(ang) * spd
      );
    }
  }
  /**
   * Back-ease curve: 0 maps to 0 and 1 to 1, overshooting past 1 near the end. For example x = 0.8
   * gives about 1.037, so the orbit radius briefly bulges before settling.
   */
  public static float easeOutBack(float x) {
    float c1 = 1.4f;
    float c3 = c1 + 1;
    return 1 + c3 * (float)Math.pow(x - 1, 3) + c1 * (float)Math.pow(x - 1, 2);
  }

  /**
   * Writes the item list plus the three ether counters; m_5995_ reuses this, so saving and client
   * sync share one format.
   */
  @Override
  protected void m_183515_(@NotNull CompoundTag tag) {
    super.m_183515_(tag);
    ListTag list = new ListTag();
    for (ItemStack stack : items) {
      CompoundTag itemTag = new CompoundTag();
      stack.m_41739_(itemTag);
      list.add(itemTag);
    }
    tag.m_128365_("AltarItems", list);
    tag.m_128405_("ether", ether);
    tag.m_128405_("maxEther", maxEther);
    tag.m_128405_("etherGenProgress", etherGenProgress);
  }

  @Override
  public void m_142466_(@NotNull CompoundTag tag) {
    super.m_142466_(tag);
    // Clearing first stops a reload or sync packet from appending duplicates.
    items.clear();
    // Reads the list only if present with tag type 9 (list); its elements are read as compounds
    // (type 10).
    if (tag.m_128425_("AltarItems", 9)) {
      ListTag list = tag.m_128437_("AltarItems", 10);
      for (int i = 0; i < list.size(); i++) {
        items.add(ItemStack.m_41712_(list.m_128728_(i)));
      }
    }
    this.ether = tag.m_128451_("ether");
    this.maxEther = tag.m_128451_("maxEther");
    this.etherGenProgress = tag.m_128451_("etherGenProgress");
    // Restores the 800 cap for tiles holding a collector, even if the saved cap was lower.
    if (hasCollector()) {
      if (maxEther < COLLECTOR_MAX_ETHER) {
        maxEther = COLLECTOR_MAX_ETHER;
      }
    }
  }
  @Override
  public @NotNull CompoundTag m_5995_() {
    CompoundTag tag = super.m_5995_();
    this.m_183515_(tag);
    return tag;
  }
  public ClientboundBlockEntityDataPacket getUpdatePacket() {
    return ClientboundBlockEntityDataPacket.m_195640_(this);
  }
  /**
   * Client-side handler that reloads the full state from the packet. The tick then resizes
   * itemSpawnProgress to the new item count.
   */
  @Override
  public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
    super.onDataPacket(net, pkt);
    if (pkt.m_131708_() != null) this.m_142466_(pkt.m_131708_());
  }

  @Override
  public AnimationController getController() { return controller; }

  public BlockEntity getAnimatedTile() { return this; }

  @Override
  public boolean shouldShowOverlay(Player player) {
    return true;
  }

  @Override
  public List<OverlayComponent> addOverlayComponents(List<OverlayComponent> components, boolean isExtendedMode) {
    components.add(new TitleOverlayComponent(this.m_58900_().m_60734_().m_7705_()));
    // The ether bar appears only with a collector; the three entries show count 1 or 0 for each
    // special item.
    if (hasCollector()) components.add(new EtherBarComponent(getEther(), getMaxEther()));
    List<ItemInventoryComponent.ItemEntry> items = List.of(
        new ItemInventoryComponent.ItemEntry(BuiltInRegistries.f_257033_.m_7981_(BlockRegistry.KOR_LUNAR_TREE.get().m_5456_()).toString(), hasKorLunar() ? 1 : 0),
        new ItemInventoryComponent.ItemEntry(BuiltInRegistries.f_257033_.m_7981_(BlockRegistry.ETHER_ANVIL.get().m_5456_()).toString(), hasAnvil() ? 1 : 0),
        new ItemInventoryComponent.ItemEntry(BuiltInRegistries.f_257033_.m_7981_(BlockRegistry.ETHER_COLLECTOR.get().m_5456_()).toString(), hasCollector() ? 1 : 0)
    );
    components.add(new ItemInventoryComponent(items).padding(0, -2));
    return components;
  }

  @Override
  public List<OverlayComponent> addNoteComponents(List<OverlayComponent> components, boolean isExtendedMode) {
    String rmb = Component.m_237115_("overlay.etheria.key.rmb").getString();
    components.add(new ActionHintComponent(rmb, Component.m_237115_("overlay.etheria.control_altar.open")));
    // The insert hint shows only while at least one of the three special items is missing.
    if (!(hasKorLunar() && hasAnvil() && hasCollector())) {
      components.add(new ActionHintComponent(rmb, Component.m_237115_("overlay.etheria.control_altar.insert")));
    }
    return components;
  }

  /**
   * Null levels and dimensions whose type reports a fixed time count as day. Otherwise the day
   * time is wrapped into a 24000 tick cycle and ticks 12542 through 23459 count as night.
   */
  public static boolean isNightTime(Level level) {
    if (level == null) return false;
    if (level.m_6042_().m_63967_()) return false;
    long time = Math.floorMod(level.m_46468_(), 24000L);
    return time >= 12542L && time < 23460L;
  }

  @Override
  public Element getElement() {
    return Element.ETHER;
  }

  @Override
  public Packet<ClientGamePacketListener> m_58483_() {
    return this.getUpdatePacket();
  }
}
