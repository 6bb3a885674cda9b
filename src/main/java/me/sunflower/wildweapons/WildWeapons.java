/*
 * Plugin entry point. On enable it builds the three item handlers, registers each as an event
 * listener, adds each handler's crafting recipe and then logs that they loaded.
 */
package me.sunflower.wildweapons;

import org.bukkit.plugin.java.JavaPlugin;

public final class WildWeapons extends JavaPlugin {

    private TechniciansIntellect techniciansIntellect;
    private WitchesBackupPlan witchesBackupPlan;
    private EnderVaultsBlessing enderVaultsBlessing;

    @Override
    public void onEnable() {

        // Initialize weapons
        techniciansIntellect = new TechniciansIntellect(this);
        // Each handler gets the plugin so it can build its namespaced keys and schedule tasks.
        witchesBackupPlan = new WitchesBackupPlan(this);
        enderVaultsBlessing = new EnderVaultsBlessing(this);

        // Register listeners
        getServer().getPluginManager().registerEvents(
                techniciansIntellect,
                this
        );

        getServer().getPluginManager().registerEvents(
                witchesBackupPlan,
                this
        );

        getServer().getPluginManager().registerEvents(
                enderVaultsBlessing,
                this
        );

        // Register recipes
        techniciansIntellect.registerRecipe();
        // Recipes are added after all handlers exist; each call builds its result from the
        // handler's own createItem.
        witchesBackupPlan.registerRecipe();
        enderVaultsBlessing.registerRecipe();

        getLogger().info("WildWeapons enabled.");
        getLogger().info("Loaded: Technicians Intellect");
        getLogger().info("Loaded: Witches Backup Plan");
        getLogger().info("Loaded: Ender Vaults Blessing");
    }

    @Override
    public void onDisable() {

        getLogger().info("WildWeapons disabled.");
    }

    // Getter methods
    public TechniciansIntellect getTechniciansIntellect() {
        return techniciansIntellect;
    }

    /**
     * These getters return null until onEnable has run.
     */
    public WitchesBackupPlan getWitchesBackupPlan() {
        return witchesBackupPlan;
    }

    public EnderVaultsBlessing getEnderVaultsBlessing() {
        return enderVaultsBlessing;
    }
}
