package com.valvono.tickrateapi;

import com.mojang.logging.LogUtils;
import com.valvono.tickrateapi.client.ClientPacketHandler;
import com.valvono.tickrateapi.network.TimerSyncPayload;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;

/**
 * Classe principal do TickRate API.
 * Implementa controle de tick rate independente por chunk.
 */
@Mod("tickrateapi")
public class TickRateAPI {
    /**
     * ID principal do mod.
     */
    public static final String MOD_ID = "tickrateapi";

    // Logger dedicado para eventos de inicialização e debug do mod.
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Construtor principal do mod. O NeoForge o chamará automaticamente.
     * Recebe IEventBus para se registrar no barramento de eventos do mod.
     */
    public TickRateAPI(IEventBus modEventBus) {
        // Registra os eventos de setup no barramento
        modEventBus.addListener(this::commonSetup);
        // FMLClientSetupEvent fires only on the physical client, so this listener never runs on a
        // dedicated server even though it is registered there.
        modEventBus.addListener(this::clientSetup);
        // RegisterPayloadHandlersEvent is posted on the mod bus, so the payload registration has
        // to hook in here. Both sides register the version string "1", which should change
        // whenever the payload's wire format changes.
        modEventBus.addListener(this::registerPayloads);

        // This runs at mod construction, before any of the setup listeners above have fired.
        LOGGER.info("TickRate API inicializado com sucesso!");
    }

    /**
     * Registra o payload de sincronização de tick rate no barramento de eventos.
     */
    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Registra a versão protocolar do payload
        PayloadRegistrar registrar = event.registrar("1");

        // Define como enviar para o cliente
        registrar.playToClient(
            TimerSyncPayload.TYPE,
            TimerSyncPayload.STREAM_CODEC,
            (payload, context) -> {
                // Executa a lógica de cliente no thread correto
                ClientPacketHandler.handleTimerSync(payload, context);
            }
        );
    }

    /**
     * Executado durante o setup comum (valido tanto em cliente quanto servidor).
     */
    private void commonSetup(final FMLCommonSetupEvent event) {
        LOGGER.info("Etapa commonSetup concluída para o TickRate API.");
    }

    /**
     * Executado apenas no cliente.
     */
    private void clientSetup(final FMLClientSetupEvent event) {
        LOGGER.info("Etapa clientSetup concluída para o TickRate API.");
    }
}
