/*
 * Reads an entity's attunement path from a string attachment and maps each of the three path
 * strings to a display name and chat colour; any other string falls back to the unattuned name and
 * gray.
 */
package net.zenvoza.brokentrees.attunement;

import net.minecraft.ChatFormatting;
import net.minecraft.world.entity.LivingEntity;

public final class Attunement {
  private Attunement() {}

  public static final String NONE = "none";
  public static final String VOID = "voidcaller";
  public static final String BLOOD = "bloodknight";
  public static final String BLIGHT = "blightwarden";

  public static String of(LivingEntity e) {
    String v = e.getData(ModAttachments.ATTUNEMENT);
    // A null value becomes NONE, so callers can compare or switch on the result without a null
    // check.
    return v == null ? NONE : v;
  }

  public static boolean is(LivingEntity e, String path) {
    return of(e).equals(path);
  }

  public static String display(String path) {
    return switch (path) {
      case VOID -> "Voidcaller";
      case BLOOD -> "Bloodknight";
      case BLIGHT -> "Blightwarden";
      default -> "Unattuned";
    };
  }

  public static ChatFormatting color(String path) {
    return switch (path) {
      case VOID -> ChatFormatting.DARK_PURPLE;
      case BLOOD -> ChatFormatting.DARK_RED;
      case BLIGHT -> ChatFormatting.DARK_GREEN;
      default -> ChatFormatting.GRAY;
    };
  }
}
