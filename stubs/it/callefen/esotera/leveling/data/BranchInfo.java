// Replacement for the esotera skills mod: it.callefen.esotera.leveling.data.BranchInfo (a skill branch shown in the skill screen, built with BranchInfo.builder()).
package it.callefen.esotera.leveling.data;

import net.minecraft.world.item.Item;

public class BranchInfo {

    private final String id;
    private final Item icon;
    private final boolean showXpBar;
    private final int order;

    private BranchInfo(String id, Item icon, boolean showXpBar, int order) {
        this.id = id;
        this.icon = icon;
        this.showXpBar = showXpBar;
        this.order = order;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getId() {
        return id;
    }

    public static class Builder {
        private String id = "";
        private Item icon;
        private boolean showXpBar;
        private int order;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder icon(Item icon) {
            this.icon = icon;
            return this;
        }

        public Builder showXpBar(boolean showXpBar) {
            this.showXpBar = showXpBar;
            return this;
        }

        public Builder order(int order) {
            this.order = order;
            return this;
        }

        public BranchInfo build() {
            return new BranchInfo(id, icon, showXpBar, order);
        }
    }
}
