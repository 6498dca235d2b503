// The stand-in's start: loads both mods, starts the integrated server with one operator player, ticks 20 times a
// second, runs each line typed on standard input as that player's command, and prints what the player is told.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;

public class Main {
    private static final String EOF = "\u0000eof";

    public static void main(String[] args) throws Exception {
        ModLoader.loadMods();
        MinecraftServer server = new MinecraftServer();
        server.setMessageListener((p, m) -> System.out.println((p == null ? "[Server] " : "[" + p.getGameProfile().getName() + "] ") + m.getString()));
        ServerPlayer player = server.addPlayer(args.length > 0 ? args[0] : "Dev");
        System.out.println("Loaded mods " + ModList.get().modIds() + "; " + player.getGameProfile().getName()
                + " joined at " + player.blockPosition().toShortString() + ". Type commands, one a line.");
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (java.io.IOException ignored) {
                // standard input closed
            }
            lines.add(EOF);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        int ticksLeft = -1;
        while (ticksLeft != 0) {
            long start = System.nanoTime();
            for (String line; (line = lines.poll()) != null; ) {
                if (line.equals(EOF)) ticksLeft = 20;
                else if (!line.isBlank()) server.runCommand(player, line.trim());
            }
            server.tickServer();
            if (ticksLeft > 0) ticksLeft--;
            long sleep = 50 - (System.nanoTime() - start) / 1_000_000;
            if (sleep > 0) Thread.sleep(sleep);
        }
        System.out.println("Stopped after " + server.getTickCount() + " ticks.");
    }
}
