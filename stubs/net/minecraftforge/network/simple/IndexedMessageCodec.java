// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.network.simple.IndexedMessageCodec (only its MessageHandler record of an id and type).
package net.minecraftforge.network.simple;

public class IndexedMessageCodec {
    public record MessageHandler<M>(int index, Class<M> messageType) {
    }
}
