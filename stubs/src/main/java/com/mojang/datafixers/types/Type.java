// Stand-in for DataFixerUpper's Type: only named, as BlockEntityType.Builder.build takes one (the project passes null).
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
