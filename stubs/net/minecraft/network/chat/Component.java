// Stand-in for the host (Minecraft): chat text.
package net.minecraft.network.chat;

public interface Component {

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    /**
     * Plain text, siblings included.
     */
    String getString();
}
