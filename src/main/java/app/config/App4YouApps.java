/*
 * Exposes arrays of names, descriptions, links and icon ids for listed apps.
 */
package app.config;

public interface App4YouApps {
    String[] getNames();
    String[] getDescriptions();
    String[] getLinks();
    int[] getIconIds();
}
