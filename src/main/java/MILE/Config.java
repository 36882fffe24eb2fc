package MILE;

/**
 * Settings applied by the variant set-up after it patches the level tables. This build has no
 * settings beyond those tables.
 */
final class Config {
    static void apply() {
    }
}
