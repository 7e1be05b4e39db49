/*
 * Gives each context the name string of a StatsPage constant, the same string form that
 * ContextStatStack compares. Some constants pair with a differently worded page, such as
 * ITINERARY_FORM with MonTrajet.
 */
package com.calvevel.app.stats

enum class StatContext constructor(val statName: String) {
    DECOUVERTE(StatsPage.Decouverte.name),
    REPONSE_MOTEUR(StatsPage.ReponseMoteur.name),
    LASAGNES_SOUS_MENU(StatsPage.LasagnesSousMenu.name),
    REPONSE_LASAGNES_CARTE(StatsPage.ReponseLasagnesCarte.name),
    REPONSE_LASAGNES_LISTE(StatsPage.ReponseLasagnesListe.name),
    ITINERARY_FORM(StatsPage.MonTrajet.name),
    REPONSE_ITINERAIRE(StatsPage.ReponseItineraire.name),
    FEUILLE_DE_ROUTE(StatsPage.FeuilleDeRoute.name),
    FICHE_ADRESSE(StatsPage.FicheAdresse.name),
    FICHE_POI(StatsPage.FichePoi.name),
    PERSONALIZE_HOME(StatsPage.Personnaliser.name),
    ITINERARY_HOME(StatsPage.Home_itineraire.name);
}
