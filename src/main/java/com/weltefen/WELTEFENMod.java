package com.weltefen;

import com.weltefen.config.WELTEFENConfig;
import com.weltefen.network.WELTEFENNetwork;
import com.weltefen.persistence.PlayerData;
import com.weltefen.registry.WELTEFENRegistries;
import com.mojang.logging.LogUtils;

import fuzs.forgeconfigapiport.api.config.v2.ForgeConfigRegistry;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2960;
import net.minecraftforge.fml.config.ModConfig;

import org.slf4j.Logger;

/**
 * Point d'entree de la mod Fabric : config, donnees joueur, registres,
 * reseau et evenements serveur.
 */
public final class WELTEFENMod implements ModInitializer {

  public static final String MODID = "weltefen";
  public static final Logger LOGGER = LogUtils.getLogger();

  @Override
  public void onInitialize() {
    // Config commune via Forge Config API Port.
    ForgeConfigRegistry.INSTANCE.register(MODID, ModConfig.Type.COMMON, WELTEFENConfig.SPEC,
        MODID + "-common.toml");

    PlayerData.init();
    WELTEFENRegistries.register();
    WELTEFENNetwork.register();
    // Events go last, so tick handlers fire only after registries and networking exist.
    WELTEFENEvents.register();

    LOGGER.info("[WELTEFEN] Imtheonewhotrade initialise - bourse de marche prete.");
  }

  /**
   * Builds an identifier inside the mod's "weltefen" namespace.
   */
  public static class_2960 id(String path) {
    return new class_2960(MODID, path);
  }
}
