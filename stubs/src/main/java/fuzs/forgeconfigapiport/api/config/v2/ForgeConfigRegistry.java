// Stand-in for Forge Config API Port's ForgeConfigRegistry: registering a spec loads (or creates) its TOML file
// in the Fabric config folder, so the spec's values follow the file.
package fuzs.forgeconfigapiport.api.config.v2;

import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public interface ForgeConfigRegistry {

    ForgeConfigRegistry INSTANCE = new ForgeConfigRegistry() {};

    /** Registers {@code spec} with the file {@code <configDir>/<fileName>}. */
    default ModConfig register(String modId, ModConfig.Type type, IConfigSpec<?> spec, String fileName) {
        ((ForgeConfigSpec) spec).load(FabricLoader.getInstance().getConfigDir().resolve(fileName));
        return new ModConfig(type, fileName);
    }

    /** Registers {@code spec} with the file {@code <configDir>/<modId>-<type>.toml}. */
    default ModConfig register(String modId, ModConfig.Type type, IConfigSpec<?> spec) {
        return register(modId, type, spec, modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
    }
}
