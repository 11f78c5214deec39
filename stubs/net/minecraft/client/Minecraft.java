// Stand-in for Minecraft 1.20.1: net.minecraft.client.Minecraft (the client singleton: player, level, screen, options, font and the render-side objects; it draws nothing).
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.MainTarget;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * The client singleton. State lives in public fields (player, level, screen, hit result, camera
 * entity); {@link #m_91152_(Screen)} opens a screen and runs its init with the window's scaled size.
 * The render-side objects draw nothing; the item, block and entity renderers are made on first use.
 */
public class Minecraft {
    /** Whether the client runs on macOS (never here). */
    public static final boolean f_91002_ = false;

    private static Minecraft instance;

    /** The player of this client, or null when none is in a level. */
    public LocalPlayer f_91074_;
    /** The level shown, or null. */
    public ClientLevel f_91073_;
    /** The entity the camera follows (usually the player), or null. */
    public Entity f_91075_;
    /** The screen open, or null. */
    public Screen f_91080_;
    /** What the crosshair points at, or null. */
    public HitResult f_91077_;
    public final Font f_91062_;
    public final Options f_91066_;
    public final GameRenderer f_91063_;
    public final LevelRenderer f_91060_;
    /** The particles of the level shown; RegisterParticleProvidersEvent registers its providers here. */
    public final ParticleEngine f_91061_;

    private final Window window;
    private final SoundManager soundManager;
    private final ToastComponent toasts;
    private final ResourceManager resourceManager = ResourceManager.EMPTY;
    private final ModelManager modelManager;
    private ClientPacketListener connection;
    private ItemRenderer itemRenderer;
    private RenderBuffers renderBuffers;
    private TextureManager textureManager;
    private RenderTarget mainRenderTarget;
    private BlockRenderDispatcher blockRenderer;
    private BlockEntityRenderDispatcher blockEntityRenderDispatcher;
    private EntityRenderDispatcher entityRenderDispatcher;
    private EntityModelSet entityModels;
    private boolean paused;
    private float partialTick;
    private final java.util.Queue<Runnable> tasks = new java.util.concurrent.ConcurrentLinkedQueue<>();

    /** Makes the client; the first one made is the instance (set before its parts are built, so they may ask for it). */
    public Minecraft() {
        if (instance == null) instance = this;
        this.window = new Window();
        this.f_91066_ = new Options();
        this.f_91062_ = new Font();
        this.soundManager = new SoundManager();
        this.toasts = new ToastComponent(this);
        this.modelManager = new ModelManager();
        this.f_91063_ = new GameRenderer();
        this.f_91060_ = new LevelRenderer();
        this.f_91061_ = new ParticleEngine(null);
    }

    /** The client; made on first call. */
    public static Minecraft m_91087_() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** Opens a screen (null closes the current one): the old screen is removed, the new one is initialised at the window's scaled size. */
    public void m_91152_(Screen screen) {
        Screen old = this.f_91080_;
        if (old != null && old != screen) old.m_7861_();
        this.f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    /**
     * One client tick: runs the queued tasks, posts ClientTickEvent START, ticks the open screen and, unless paused, the
     * shown level's entities and the particles; ticks the sounds; then posts ClientTickEvent END.
     */
    public void m_91398_() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        boolean pause = this.m_91104_();
        if (this.f_91080_ != null) this.f_91080_.m_86600_();
        if (this.f_91073_ != null && !pause) this.f_91073_.tickEntities();
        if (!pause) this.f_91061_.m_107388_();
        this.soundManager.m_120389_(pause);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Runs the task on the client thread, at the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Shows a level (null: none); the particle engine moves to it. */
    public void m_91156_(ClientLevel level) {
        this.f_91073_ = level;
        this.f_91061_.m_107342_(level);
    }

    public Window m_91268_() { return window; }

    public SoundManager m_91106_() { return soundManager; }

    public ToastComponent m_91300_() { return toasts; }

    public ResourceManager m_91098_() { return resourceManager; }

    public ModelManager m_91304_() { return modelManager; }

    /** The connection to the server; null in the stand-in. */
    public ClientPacketListener m_91403_() { return connection; }

    /** Whether the game is paused: a pause screen is open (single player), or a test paused it. */
    public boolean m_91104_() { return paused || (f_91080_ != null && f_91080_.m_7043_()); }

    /** The fraction of the current tick that has elapsed (frame time). */
    public float m_91296_() { return partialTick; }

    /** Forge: the partial tick (the stand-in keeps no separate value for paused frames). */
    public float getPartialTick() { return partialTick; }

    public ItemRenderer m_91291_() {
        if (itemRenderer == null) itemRenderer = new ItemRenderer();
        return itemRenderer;
    }

    public RenderBuffers m_91269_() {
        if (renderBuffers == null) renderBuffers = new RenderBuffers();
        return renderBuffers;
    }

    public TextureManager m_91097_() {
        if (textureManager == null) textureManager = new TextureManager();
        return textureManager;
    }

    public RenderTarget m_91385_() {
        if (mainRenderTarget == null) mainRenderTarget = new MainTarget(window.m_85441_(), window.m_85442_());
        return mainRenderTarget;
    }

    public BlockRenderDispatcher m_91289_() {
        if (blockRenderer == null) blockRenderer = new BlockRenderDispatcher();
        return blockRenderer;
    }

    public BlockEntityRenderDispatcher m_167982_() {
        if (blockEntityRenderDispatcher == null) blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
        return blockEntityRenderDispatcher;
    }

    public EntityRenderDispatcher m_91290_() {
        if (entityRenderDispatcher == null) entityRenderDispatcher = new EntityRenderDispatcher();
        return entityRenderDispatcher;
    }

    public EntityModelSet m_167973_() {
        if (entityModels == null) entityModels = new EntityModelSet();
        return entityModels;
    }
}

