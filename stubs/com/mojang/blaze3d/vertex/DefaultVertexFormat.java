// Stand-in for Minecraft 1.20.1 (Mojang library): com.mojang.blaze3d.vertex.DefaultVertexFormat (the built-in formats the project names, as plain constants).
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat f_85812_ = new VertexFormat("f_85812_");
    public static final VertexFormat f_85813_ = new VertexFormat("f_85813_");
    public static final VertexFormat f_85814_ = new VertexFormat("f_85814_");
    public static final VertexFormat f_85815_ = new VertexFormat("f_85815_");
    public static final VertexFormat f_85817_ = new VertexFormat("f_85817_");
    public static final VertexFormat f_85819_ = new VertexFormat("f_85819_");

    private DefaultVertexFormat() {
    }
}
