/*
 * Exposes StructureProcessor's protected getType as callGetType through a Mixin invoker, so code
 * can cast a processor to this interface and read its type.
 */
package it.callefen.etheria.mixin;

import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(StructureProcessor.class)
public interface StructureProcessorAccessor {
    
    /**
     * Accesses the protected getType() method in StructureProcessor.
     */
    @Invoker("getType")
    public StructureProcessorType<?> callGetType();
}
