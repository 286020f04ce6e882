// Stand-in for NeoForge's payload context: work queued here runs on the receiving side's main thread.
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadContext {
    void enqueueWork(Runnable task);
}
