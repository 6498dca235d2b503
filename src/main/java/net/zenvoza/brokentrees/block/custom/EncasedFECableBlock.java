package net.zenvoza.brokentrees.block.custom;

/**
 * An FE cable inside a full casing block. It carries energy exactly like the plain cable and
 * shares its block entity type; only its properties (a full, occluding cube) differ.
 */
public class EncasedFECableBlock extends FECableBlock {

    public EncasedFECableBlock(Properties properties) {
        super(properties);
    }
}
