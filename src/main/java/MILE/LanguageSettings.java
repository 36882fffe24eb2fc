package MILE;

/**
 * The language chosen on the language menu: the folder of the text files ("EN", "FR", "IT", "GE",
 * "SP").
 */
final class LanguageSettings {
    static String language = "EN";
}
