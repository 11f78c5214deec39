/*
 * Contract requiring implementers to report a single float freezing radius.
 */
package it.callefen.etheria.blocks.base;

public interface IFreezingBlock {
    float getFreezingRadius();
}
