package app.config;

/**
 * The site settings object that SettingsStore holds; it carries no members of its own.
 */
public class SiteConfig {
}
