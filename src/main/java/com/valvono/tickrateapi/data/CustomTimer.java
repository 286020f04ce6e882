package com.valvono.tickrateapi.data;

/**
 * Representa o estado do temporizador customizado de uma entidade específica.
 * Armazena o target tickrate e as matemáticas do partialTick.
 */
public class CustomTimer {

    private float targetTickrate;
    private float msPerTick;
    private double partialTick;
    private long lastMs;
    private long lastTickTimeMs;

    public CustomTimer(float targetTickrate, long currentMillis) {
        this.targetTickrate = targetTickrate;
        // For example, 20 ticks/s gives 50 ms per tick and 5 ticks/s gives 200 ms.
        this.msPerTick = 1000F / targetTickrate;
        this.lastMs = currentMillis;
        this.lastTickTimeMs = currentMillis;
        this.partialTick = 0.0D;
    }

    public float getTickrate() {
        return this.targetTickrate;
    }

    public void updateTickrate(float newTickrate) {
        // partialTick and lastMs are kept, so the pending fraction carries over into the new rate.
        if (this.targetTickrate != newTickrate) {
            this.targetTickrate = newTickrate;
            this.msPerTick = 1000F / newTickrate;
        }
    }

    /**
     * Avança o tempo interno e retorna a quantidade de ticks a serem aplicados neste frame.
     */
    public int advanceTime(long currentMillis) {
        long deltaMs = currentMillis - lastMs;
        if (deltaMs < 0L) deltaMs = 0L; // Proteção contra relógio voltando no tempo
        this.lastMs = currentMillis;

        // For example, 130 ms at 50 ms per tick is 2.6, so 2 ticks run now and 0.6 is kept for the
        // next frame.
        double frames = (double) deltaMs / msPerTick;
        this.partialTick += frames;

        int ticksToRun = (int) this.partialTick;
        if (ticksToRun > 0) {
            this.partialTick -= ticksToRun;
            // Suaviza os frames: ao rodar o tick "inteiro", consideramos o partialTick de referência tocado agora.
            this.lastTickTimeMs = currentMillis;
        }
        return ticksToRun;
    }

    /**
     * Gera o Alpha Interpolation (0.0 a 1.0) baseado no tempo exato desde o último tick.
     */
    public float getLivePartialTick(long currentMillis) {
        if (msPerTick <= 0.0F) return 0.0F;

        // For example, 25 ms after a tick at 50 ms per tick gives 0.5. A late frame is clamped to
        // 1.
        float alpha = (currentMillis - lastTickTimeMs) / msPerTick;
        if (alpha < 0.0F) alpha = 0.0F;
        if (alpha > 1.0F) alpha = 1.0F;
        return alpha;
    }
}
