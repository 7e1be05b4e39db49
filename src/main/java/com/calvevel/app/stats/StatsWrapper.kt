/*
 * Turns Android view ids into analytics tag names and page names, passes them to StatManager, and
 * keeps a stack of visited stat pages so that click hits carry the page the user is on. Display
 * events go through sendDisplayStat: it looks up a page name with getStatsContext, writes it into
 * params and onto the stack, then either sends a hit named by getDisplayTagId or only updates
 * state parameters. Click and rich-media events map an id to a tag in a when block and send a hit;
 * an unmapped id only merges params into state. The stack is shared object state: the back methods
 * pop it, clearStatContext and any back step that empties it put the Decouverte page back, and
 * saveContextState and restoreContextState carry it through a Bundle.
 */
package com.calvevel.app.stats

import android.content.Context
import android.os.Bundle
import androidx.annotation.IdRes
import com.calvevel.app.R
import com.calvevel.stats.StatManager
import com.calvevel.stats.TagTemplateKeys
import com.calvevel.utils.Logger
import com.calvevel.utils.CalvevelHttpHeaderUtil
import java.util.Arrays

/**
 * A Kotlin object, so there is one instance per process, and every screen that reports stats reads
 * and changes the same page stack through it.
 */
object StatsWrapper {

    const val TAG = "StatsWrapper"

    /**
     * Passed unchanged to both initialize and reinitialize, so both set up StatManager with the
     * same source id.
     */
    const val LOG_SOURCE_ID = "logs1246"
    /**
     * This path and LOG_STATS_FILE go only to initialize; reinitialize gives StatManager no file
     * paths at all.
     */
    const val AT_STATS_FILE = "stats/at_stats.json"
    const val LOG_STATS_FILE = "stats/log_stats.json"
    /**
     * Bundle key under which saveContextState writes the stack and restoreContextState reads it
     * back. Changing the value means a Bundle saved under the old key restores nothing.
     */
    const val CONTEXT_STAT_STACK_KEY = "StatsWrapper.ContextStatStack"

    /**
     * The string values below are the tag names that reach StatManager.processHit. Renaming a
     * Kotlin constant changes nothing that is sent, but editing a value changes the reported tag.
     */
    const val PAGE_MES_LIEUX_FAVORIS = "Page_Mes_lieux_favoris"
    const val PAGE_VIE_PRIVEE_REGLAGES = "Page_vieprivee_reglages"
    const val PAGE_VIE_PRIVEE_INFORMATION = "Page_vieprivee_information"
    const val PAGE_OPTIONS = "Page_Options"
    const val PAGE_GPS_COCKPIT = "Page_GPSCockpit"
    const val PAGE_REPONSE_ITINERAIRE = "Page_ReponseItineraire"
    const val PAGE_REPONSE_ITINERAIRE_PAS_A_PAS = "Page_ReponseItinerairePasAPas"
    const val PAGE_MON_COMPTE = "Page_Compte_MonCompte"
    const val PAGE_REPONSE_LASAGNES_CARTE = "Page_ReponseLasagnesCarte"
    const val PAGE_ADDRESS_VDE = "Page_Address_Vde"
    const val PAGE_HOME_EN_DIRECT = "Page_Home_EnDirect"
    const val PAGE_CONTENU_PARTENAIRE = "Page_ContenuPartenaire"
    const val PAGE_FEUILLE_DE_ROUTE = "Page_FeuilleDeRoute"
    const val PAGE_LASAGNES_SOUS_MENU = "Page_LasagnesSousMenu"
    const val PAGE_INSCRIPTION_MAIL_FORMULAIRE = "Page_Compte_Inscription_mail_etape2_formulaire"
    const val PAGE_REPONSE_LASAGNES_LISTE = "Page_ReponseLasagnesListe"
    const val DISPLAY_ROADBOOK = "Display_RoadBook"
    const val CLIC_GPS = "Clic_GPS"
    const val PAGE_ALERTING = "Page_alerting"
    const val PAGE_FICHE_ADRESSE = "Page_FicheAdresse"
    const val PAGE_REPONSE_ITINERAIRE_CHOIX = "Page_ReponseItineraireChoix"
    const val PAGE_HOME_AUTOUR_DE_MOI = "Page_Home_AutourDeMoi"
    const val PAGE_MON_TRAJET = "Page_montrajet"
    const val PAGE_INTERSTITIEL = "Page_Interstitiel"
    const val PAGE_WELCOME_GEOLOC_BACKGROUND = "Page_Welcome_Gestion_Geoloc_Background"
    const val PAGE_WELCOME_GEOLOC = "Page_Welcome_Gestion_Geoloc"
    const val PAGE_INSCRIPTION_MAIL_ENVOI_EMAIL_POPIN = "Page_Compte_Inscription_mail_etape3_popin_envoi_email"
    const val PAGE_WELCOME_ERROR_NETWORK = "Page_Welcome_ErrorNetwork"
    const val PAGE_ACCUEIL_NON_CONNECTE = "Page_Compte_Accueil_NonConnecte"
    const val PAGE_INSCRIPTION = "Page_Compte_Inscription"
    const val PAGE_FICHE_POI = "Page_FichePoi"
    const val PAGE_REPONSE_LISTE = "Page_ReponseListe"
    const val PAGE_PERSONNALISER = "Page_Personnaliser"
    const val PAGE_DECOUVERTE = "Page_Decouverte"
    const val PAGE_VUE_IMMERSIVE = "Page_VueImmersive"
    const val PAGE_ME_CONNECTER = "Page_Compte_MeConnecter"
    const val PAGE_INSCRIPTION_MAIL_CONFIRMATION_POPIN = "Page_Compte_Inscription_mail_etape4_popin_confirmation"
    const val PAGE_HEXA_MENU = "Page_HexaMenu"
    const val PAGE_ACCUEIL_CONNECTE = "Page_Compte_Accueil_Connecte"
    const val PAGE_REPONSE_MOTEUR_POI = "Page_ReponseMoteurPOI"
    const val PAGE_REPONSE_MOTEUR = "Page_ReponseMoteur"
    const val PAGE_CRIT_AIR = "Page_Crit_Air"
    const val CLIC_INSCRIPTION_MAIL_VALIDATION_CGU = "Clic_Compte_Inscription_mail_etape2_ValidationCGU"
    const val PAGE_SELECTION_FILTRES = "Page_selection_filtres"
    const val PAGE_HOME_ALERTES = "Page_Home_Alertes"
    const val PAGE_INSCRIPTION_TRAJETS_QUOTIDIENS_ETAPE1 = "Page_Compte_Inscription_MesTrajetsQuotidiens_etape1"
    const val PAGE_INSCRIPTION_TRAJETS_QUOTIDIENS_ETAPE2 = "Page_Compte_Inscription_MesTrajetsQuotidiens_etape2"
    const val PAGE_POPIN_ERREUR_INIT_GPS = "Page_PopInErreurInitGPS"
    const val PAGE_POPIN_NON_CONNECTE = "Page_Compte_Popin_NonConnecte"
    const val DISPLAY_GPS = "Display_GPS"
    const val PAGE_SPLASHSCREEN = "Page_Splashscreen"

    /**
     * Display tags for buttons or blocks being shown rather than whole pages. getDisplayTagId maps
     * button ids such as R.id.multipath_guidance_button to them.
     */
    const val DISPLAY_POI_OFFERS = "Display_POIOffers"
    const val DISPLAY_GPS_ROADBOOK = "Display_GPS_Roadbook"
    const val DISPLAY_GOTO_PARTNER = "Display_Goto_Partner"

    const val REGLAGES_GPS = "ReglagesGPS"
    const val DISPLAY_GOTO_PARTNER_ROADBOOK = "Display_Goto_Partner_Roadbook"

    /**
     * Only the first of these is a click tag, sent for R.id.gps_faster_route_refused; the
     * affichage ones are returned by getDisplayTagId.
     */
    const val PUBLISHER_CLIC_REFUS_ITI_ALTERNATIF = "Publisher_clic_refus_iti_alternatif"
    const val PUBLISHER_AFFICHAGE_ITI_ALTERNATIF = "Publisher_affichage_iti_alternatif"
    const val PUBLISHER_AFFICHAGE_REQUETE_INABOUTIE = "Publisher_affichage_requete_inaboutie"
    const val PUBLISHER_AFFICHAGE_ARRIVEE_DESTINATION = "Publisher_affichage_arrivee_destination"
    const val PUBLISHER_AFFICHAGE_ROUTE_INDISPO = "Publisher_affichage_route_indispo"
    const val PUBLISHER_AFFICHAGE_PICTURE_IN_PICTURE = "Publisher_affichage_picture_in_picture"
    const val PUBLISHER_AFFICHAGE_POI_CALL = "Publisher_affichage_PoiCall"
    const val PRIVACY_LAUNCH = "Privacy_launch"
    const val STATS_ONBOARDING = "STATS_ONBOARDING"


    /**
     * Click tags chosen by sendClickStat, except the two RichMedia values, which only
     * sendRichMediaStat sends.
     */
    const val CLIC_ITEM_ROUTE = "Clic_Item_Route"
    const val CLIC_EN_DIRECT_NON_CONNECTE_CEST_PARTI = "Clic_EnDirect_NonConnecte_CestParti"
    const val CLIC_SURMAROUTE_GPS = "Clic_SurMaRouteGPS"
    const val CLIC_POI_OUTDOOR = "Clic_PoiOutdoor"
    const val CLIC_RESULT_MULTIPATH = "Clic_Result_MultiPath"
    const val DISPLAY_RESULT_MULTIPATH = "Display_Result_MultiPath"
    const val CLIC_RICHMEDIA_GPS_START = "RichMedia_GPS_NavigationStart"
    const val CLIC_RICHMEDIA_GPS_STOP = "RichMedia_GPS_NavigationStop"
    const val CLIC_REFRESH = "Clic_Refresh"
    const val CLIC_PARTAGE_FOOTER = "Clic_Partage_footer"


    const val CLIC_ENDIRECT_ITINERAIRE_MAISON_BOULOT = "Clic_endirect_itinerairemaisonboulot"
    const val CLIC_VELO_MARCHE_VOITURE = "Clic_Velo_marche_voiture"
    const val CLIC_RESULTAT_ITI_DEPART = "Clic_resultat_iti_depart"
    const val CLIC_MY_MAP = "Clic_clic_my_map"
    const val CLIC_RESULTAT_ITI_ETAPE = "Clic_resultat_iti_etape"
    const val CLIC_RESULTAT_ITI_ARRIVEE = "Clic_resultat_iti_arrivee"
    const val CLIC_RESULTAT_ITI_MAINTENANT = "Clic_resultat_iti_maintenant"
    const val CLIC_RESULTAT_ITI_OPTIONS = "Clic_resultat_iti_options"
    const val CLIC_INSCRIPTION_MAIL_OPTIN = "Clic_Compte_Inscription_mail_etape2_OptinCalvevel"
    const val CLIC_OPTIONS_DEPLACEMENT_VEHICULE = "Clic_optionsDeplacement_vehicule"
    const val CLIC_OPTIONS_DEPLACEMENT_CARBURANT = "Clic_optionsDeplacement_carburant"
    const val CLIC_INSCRIPTION_MAIL_VALIDER_FORMULAIRE = "Clic_Compte_Inscription_mail_etape2_valider_formulaire"

    const val CLIC_COMPTE_ME_CONNECTER_EMAIL = "Clic_Compte_MeConnecter_email"
    const val CLIC_MECONNECTER_MDP_OUBLIE = "Clic_Compte_Meconnecter_MDP_oublie"
    const val CLIC_AJOUT_TROISIEME_ADRESSE = "Clic_ajout_troisieme_adresse"
    const val CLIC_COMPTE_FB = "Clic_Compte_FB"
    const val CLIC_COMPARER_ITI = "Clic_comparer_iti"
    const val CLIC_ACCUEIL_INSCRIPTION = "Clic_Compte_Accueil_inscription"

    const val CLIC_ACCUEIL_FAQ = "Clic_Compte_Accueil_FAQ"
    const val CLIC_ACCUEIL_INFOS = "Clic_Compte_Accueil_Infos"
    const val CLIC_ACCUEIL_MENTIONS_LEGALES = "Clic_Compte_Accueil_Mentionslegales"
    const val CLIC_ACCUEIL_AVIS = "Clic_Compte_Accueil_Avis"
    const val CLIC_ACCUEIL_CONNEXION = "Clic_Compte_Accueil_connexion"
    const val CLIC_ACCUEIL_CONNECTE_FAVORIS = "Clic_Compte_AccueilConnecte_favoris"
    const val CLIC_ACCUEIL_CONNECTE_OPTIONS_DEPLACEMENT = "Clic_Compte_AccueilConnecte_options_deplacement"
    const val CLIC_ACCUEIL_CONNECTE_MON_COMPTE = "Clic_Compte_AccueilConnecte_moncompte"
    const val CLIC_ACCUEIL_MES_LIEUX_FAVORIS = "Clic_Compte_Accueil_Mes_lieux_favoris"
    const val CLIC_FAVORIS_MES_LIEUX_FAVORIS = "Clic_Compte_Favoris_Mes_lieux_favoris"
    const val CLIC_ACCUEIL_AJOUTER_LIEU_FAVORI = "Clic_Compte_Accueil_Ajouter_lieu_favori"
    const val CLIC_ACCUEIL_SUPPRIMER_LIEU_FAVORI = "Clic_Compte_Accueil_Supprimer_lieu_favori"

    const val CLIC_CHOIX_MODE_FAVORI = "Clic_ChoixModeFavori"
    const val CLIC_COMPTE_MON_COMPTE = "Clic_Compte_Moncompte"
    const val CLIC_OPTION_CARTE_FULL_SCREEN = "Clic_OptionCarte_FullScreen"
    const val CLIC_OPTION_CARTE_GEOLOCATION = "Clic_OptionCarte_Geolocation"
    const val CLIC_OPTION_CARTE_TRAFFIC = "Clic_OptionCarte_Traffic"
    const val CLIC_OPTION_CARTE_SATELLITE = "Clic_OptionCarte_Satellite"
    const val CLIC_OPTION_CARTE_TRANSPORT = "Clic_OptionCarte_Transport"
    const val CLIC_VDE_PUSH = "Clic_VdePush"
    const val CLIC_POI_ICON_TEL = "Clic_POI_icon_telephone"
    const val CLIC_POI_ICON_MY_FAVORITES = "Clic_Favoris"
    const val CLIC_POI_OFFER_BOOK = "Clic_POIOfferBook"
    const val CLIC_POI_OFFER_MORE_INFO = "Clic_POIOfferMoreInfo"
    const val CLIC_ROADBOOK = "Clic_RoadBook"
    const val CLIC_LONG_TOUCH = "Clic_LongTouch"
    const val CLIC_MARQUEUR_DE_POSITION = "Clic_MarqueurDePosition"
    const val CLIC_GPS_ROADBOOK = "Clic_GPS_Roadbook"
    const val CLIC_GOTO_PARTNER_ROADBOOK = "Clic_Goto_Partner_Roadbook"
    const val CLIC_GOTO_PARTNER = "Clic_Goto_Partner"
    const val CLIC_LASAGNES_SOUS_MENU = "Clic_LasagnesSousMenu"
    const val CLIC_LASAGNES_SOUS_MENU_ROUTE = "Clic_LasagnesSousMenu_route"
    const val CLIC_LASAGNES_RECHERCHE_MOTEUR = "Clic_LasagnesRechercheMoteur"
    const val CLIC_BACK_LASAGNES_SOUS_MENU = "Clic_Back_LasagnesSousMenu"
    const val CLIC_GPS_TIME = "Clic_GPSTime"
    const val CLIC_BACK = "Clic_Back"
    const val CLIC_MENU_FAVORI = "Clic_MenuFavori"
    const val CLIC_FERMETURE_GPS = "Clic_FermetureGPS"
    const val CLIC_CALENDRIER_TRAIN = "Clic_calendrier_train"
    const val CLIC_FERMETURE_REGLAGES_GPS = "Clic_FermetureReglagesGPS"
    const val CLIC_SLIDER_ITINERAIRE = "clic_slider_itineraire"
    const val CLIC_VOIR_TOUS_LES_FAVORIS = "Clic_Voir_tous_les_favoris"
    const val CLIC_REDUIRE_FAVORIS = "Clic_Reduire_favoris"
    const val CLIC_RECHERCHE_MOTEUR = "Clic_RechercheMoteur"
    const val CLIC_ITI_AJOUT_ETAPE = "Clic_ItiAjoutEtape"
    const val CLIC_POI_CALL = "Clic_PoiCall"
    const val CLIC_LIEN_PLUS_DE_TRAJETS = "clic_lien_plusdetrajets"
    const val CLIC_REGLAGES_GPS = "Clic_ReglagesGPS"
    const val BUTTON_POPIN_ERREUR_INIT_GPS_RETRY = "BoutonPopInErreurInitGPS_Reessayer"
    const val BUTTON_POPIN_ERREUR_INIT_GPS_CANCEL = "BoutonPopInErreurInitGPS_Annuler"
    const val CLIC_MODIFICATION_ALERTE_ARRIVEE = "Clic_modification_alerte_arrivee"
    /**
     * The value holds an accented character and is passed to StatManager exactly as written.
     */
    const val CLIC_MODIFICATION_ALERTE_DEPART = "Clic_modification_alerte_départ"
    const val CLIC_ALERTING = "Clic_alerting"
    const val POPIN_ACTIVATION_ALERTE_CONFIRMATION = "Popin_confirmation_activation_alerte"
    /**
     * Like the departure alert tag, this value holds an accented character and is sent as written.
     */
    const val POPIN_DEACTIVATION_ALERTE_CONFIRMATION = "Popin_confirmation_désactivation_alerte"
    const val CLIC_VALIDATION_ALERTE = "Clic_validation_alerte"

    const val CLIC_GEOLOC_OK = "Clic_Geoloc_OK"
    const val CLIC_GEOLOC_LATER = "Clic_Geoloc_plus_tard"
    const val CLIC_GEOLOC_NOT_OK = "Clic_Geoloc_NOT_OK"
    const val CLIC_GEOLOC_BACKGROUND_OK = "Clic_Geoloc_Background_OK"
    const val CLIC_GEOLOC_BACKGROUND_LATER = "Clic_Geoloc_Background_plus_tard"
    const val CLIC_POI_LINK_EMAIL = "Clic_PoiLinkEmail"
    const val CLIC_POI_LINK_PHONE = "Clic_PoiLinkPhone"
    const val CLIC_POI_LINK_SITE = "Clic_PoiLinkSite"
    const val CLIC_POI_LINK = "Clic_PoiLink"
    const val CLIC_POI_LINK_RATING = "Clic_PoiLinkRating"
    const val CLIC_POI_FICHE_ADRESSE = "Clic_PoiFicheAdresse"
    const val CLIC_POI_WIDGET_HOSTEL = "Clic_PoiWidgetHostel"
    const val CLIC_PLUS_DE_POI_FICHE_ADRESSE = "Clic_PlusDePoiFicheAdresse"
    const val CLIC_SEARCH_POI_WITH_FILTER = "Clic_SearchPoiWithFilter"
    const val CLIC_LANDSCAPE = "Clic_Landscape"
    const val CLIC_PORTRAIT = "Clic_Portrait"
    const val CLIC_BANDEAU_ACCES_CONTACT_TEL = "clic_bandeauaccescontacttel"
    const val CLIC_INTERSTITIEL = "Clic_Interstitiel"
    const val CLIC_LANCER_DIRECTEMENT_GPS = "Clic_lancer_directement_GPS"
    const val CLIC_FERMETURE_VDE_HOME = "Clic_Fermeture_VDE_Home"
    const val CLIC_OFFRE_DRIVER_BLABLACAR = "Clic_offre_driver_Blablacar"

    const val CLIC_HOME_ITINERAIRE = "clic_home_itineraire"
    const val CLIC_HOME_DEROULER_RECHERCHE = "clic_home_derouler_recherche"
    const val CLIC_SHARE = "Clic_Share"
    const val CLIC_RECHERCHE_VOCAL = "clic_recherchevocal"

    // Stack of the visited stat pages, the top one being the current page
    @JvmField
    val contextStatStack = ContextStatStack()

    /**
     * Referrer and user agent are read from the headers CalvevelHttpHeaderUtil builds for this
     * context. The full initialization also passes both stat file paths.
     */
    fun initialize(context: Context, logUrl: String, atSiteId: String) {
        // The headers are built once, and both the referrer and the user agent are read from that
        // same result.
        val headers = CalvevelHttpHeaderUtil.get(context)
        val referrer = CalvevelHttpHeaderUtil.getReferer(headers)
        val userAgent = CalvevelHttpHeaderUtil.getUserAgent(headers)

        // The arguments are positional. The two file paths are fixed constants of this object,
        // while logUrl and atSiteId come from the caller.
        StatManager.initialize(context, AT_STATS_FILE, LOG_STATS_FILE, logUrl, referrer, userAgent, LOG_SOURCE_ID, atSiteId)
    }

    /**
     * Builds referrer and user agent the same way as initialize, but calls
     * StatManager.reinitialize, which takes no stat file paths.
     */
    fun reinitialize(context: Context, logUrl: String, atSiteId: String) {
        val headers = CalvevelHttpHeaderUtil.get(context)
        val referrer = CalvevelHttpHeaderUtil.getReferer(headers)
        val userAgent = CalvevelHttpHeaderUtil.getUserAgent(headers)

        StatManager.reinitialize(context, logUrl, referrer, userAgent, LOG_SOURCE_ID, atSiteId)
    }

    /**
     * Goes through sendDisplayStat with sendTag false: the page name for viewId is still written
     * into params and onto the stack, but no hit is sent, only a state update.
     */
    internal fun forceScopePage(viewId: Int, params: HashMap<String, String>) {
        sendDisplayStat(viewId, params, false)
    }

    /**
     * Takes the same path as forceScopePage, so the stack and state parameters change and no hit
     * is sent.
     */
    internal fun updatePageStat(viewId: Int, params: HashMap<String, String>) {
        sendDisplayStat(viewId, params, false)
    }

    /**
     * Merges params into StatManager's state without sending a hit. sendClickStat and
     * sendRichMediaStat use it when an id has no tag.
     */
    internal fun updateStateParameters(params: HashMap<String, String>) {
        StatManager.updateStateParameters(params)
    }

    /**
     * The public display path: same lookup as the three-argument overload, with sendTag true so
     * that a mapped display tag produces a hit.
     */
    internal fun sendDisplayStat(viewId: Int, params: HashMap<String, String>) {
        sendDisplayStat(viewId, params, true)
    }

    /**
     * Maps a clicked view id to one click tag. Several ids share a tag: the four back buttons all
     * give CLIC_BACK, and block_image, block_link_text_view and block_link_website all give
     * CLIC_POI_LINK_SITE. An id can also map to a different tag here than in getDisplayTagId;
     * R.id.multipath_result sends CLIC_RESULT_MULTIPATH on click but DISPLAY_RESULT_MULTIPATH on
     * display.
     */
    internal fun sendClickStat(viewId: Int, params: HashMap<String, String>) {
        var clickTagId: String? = null
        when (viewId) {
            R.id.add_address_home_page -> clickTagId = CLIC_AJOUT_TROISIEME_ADRESSE
            R.id.address_card_see_more_pois_container -> clickTagId = CLIC_PLUS_DE_POI_FICHE_ADRESSE
            R.id.address_vde_button -> clickTagId = CLIC_VDE_PUSH
            R.id.blablacar_driver_block -> clickTagId = CLIC_OFFRE_DRIVER_BLABLACAR
            R.id.block_content_widget_hotel_cta -> clickTagId = CLIC_POI_WIDGET_HOSTEL
            R.id.block_image -> clickTagId = CLIC_POI_LINK_SITE
            R.id.block_link_text_view -> clickTagId = CLIC_POI_LINK_SITE
            R.id.block_link_website -> clickTagId = CLIC_POI_LINK_SITE
            R.id.block_link_button -> clickTagId = CLIC_POI_LINK
            R.id.block_link_email -> clickTagId = CLIC_POI_LINK_EMAIL
            R.id.block_link_phone -> clickTagId = CLIC_POI_LINK_PHONE
            R.id.block_link_rating -> clickTagId = CLIC_POI_LINK_RATING
            R.id.block_offer_list_item_book -> clickTagId = CLIC_POI_OFFER_BOOK
            R.id.block_offer_list_item_more_info -> clickTagId = CLIC_POI_OFFER_MORE_INFO
            R.id.categories_menu_header_back_button -> clickTagId = CLIC_BACK_LASAGNES_SOUS_MENU
            R.id.clic_account_myaccount -> clickTagId = CLIC_COMPTE_MON_COMPTE
            R.id.clic_footer_help -> clickTagId = CLIC_ACCUEIL_FAQ
            R.id.clic_footer_infos -> clickTagId = CLIC_ACCUEIL_INFOS
            R.id.clic_footer_opinion -> clickTagId = CLIC_ACCUEIL_AVIS
            R.id.click_categories_menu_item -> clickTagId = CLIC_LASAGNES_SOUS_MENU
            R.id.click_categories_menu_item_favorites -> clickTagId = CLIC_MENU_FAVORI
            R.id.click_categories_menu_item_route -> clickTagId = CLIC_LASAGNES_SOUS_MENU_ROUTE
            R.id.click_cmm -> clickTagId = CLIC_MY_MAP
            R.id.click_less_favorites -> clickTagId = CLIC_REDUIRE_FAVORIS
            R.id.click_more_favorites -> clickTagId = CLIC_VOIR_TOUS_LES_FAVORIS
            R.id.click_open_favorite -> clickTagId = CLIC_ACCUEIL_CONNECTE_FAVORIS
            R.id.click_open_favorite_my_favorites -> clickTagId = CLIC_FAVORIS_MES_LIEUX_FAVORIS
            R.id.click_open_my_favorites -> clickTagId = CLIC_ACCUEIL_MES_LIEUX_FAVORIS
            R.id.click_remove_my_favorites -> clickTagId = CLIC_ACCUEIL_SUPPRIMER_LIEU_FAVORI
            R.id.click_search_engine -> clickTagId = CLIC_LASAGNES_RECHERCHE_MOTEUR
            R.id.contact_access -> clickTagId = CLIC_BANDEAU_ACCES_CONTACT_TEL
            R.id.favorite_add -> clickTagId = CLIC_ACCUEIL_AJOUTER_LIEU_FAVORI
            R.id.fragment_gps_close -> clickTagId = CLIC_BACK
            R.id.itinerary_light_fragment_back_container -> clickTagId = CLIC_BACK
            R.id.search_header_poi_header_back -> clickTagId = CLIC_BACK
            R.id.search_header_route_details_header_back -> clickTagId = CLIC_BACK
            R.id.fragment_lateral_logged_alerting_home_to_work -> clickTagId = CLIC_ALERTING
            R.id.fragment_lateral_logged_alerting_work_to_home -> clickTagId = CLIC_ALERTING
            R.id.fragment_lateral_logged_name_image_layout -> clickTagId = CLIC_ACCUEIL_CONNECTE_MON_COMPTE
            R.id.fragment_lateral_logged_travel_option -> clickTagId = CLIC_ACCUEIL_CONNECTE_OPTIONS_DEPLACEMENT
            R.id.fragment_login_login -> clickTagId = CLIC_ACCUEIL_CONNEXION
            R.id.fragment_tips_login_login -> clickTagId = CLIC_ACCUEIL_CONNEXION
            R.id.fragment_map_buttons_satellite -> clickTagId = CLIC_OPTION_CARTE_SATELLITE
            R.id.fragment_map_buttons_traffic -> clickTagId = CLIC_OPTION_CARTE_TRAFFIC
            R.id.fragment_map_buttons_transports -> clickTagId = CLIC_OPTION_CARTE_TRANSPORT
            R.id.fragment_multipath_header_date_container -> clickTagId = CLIC_RESULTAT_ITI_MAINTENANT
            R.id.fragment_multipath_header_options_container -> clickTagId = CLIC_RESULTAT_ITI_OPTIONS
            R.id.fragment_search_root -> clickTagId = CLIC_RECHERCHE_MOTEUR
            R.id.fullscreen_map -> clickTagId = CLIC_OPTION_CARTE_FULL_SCREEN
            R.id.gps_click_close_settings -> clickTagId = CLIC_FERMETURE_REGLAGES_GPS
            R.id.gps_click_settings -> clickTagId = CLIC_REGLAGES_GPS
            R.id.gps_close -> clickTagId = CLIC_FERMETURE_GPS
            R.id.gps_faster_route_refused -> clickTagId = PUBLISHER_CLIC_REFUS_ITI_ALTERNATIF
            R.id.gps_init_error_popin_cancel -> clickTagId = BUTTON_POPIN_ERREUR_INIT_GPS_CANCEL
            R.id.gps_init_error_popin_retry -> clickTagId = BUTTON_POPIN_ERREUR_INIT_GPS_RETRY
            R.id.gps_on_ready -> clickTagId = CLIC_GPS_TIME
            R.id.home_personalize_gps_home_value -> clickTagId = CLIC_LANCER_DIRECTEMENT_GPS
            R.id.home_vde_close -> clickTagId = CLIC_FERMETURE_VDE_HOME
            R.id.interstitiel -> clickTagId = CLIC_INTERSTITIEL
            R.id.item_poi_list -> clickTagId = CLIC_POI_FICHE_ADRESSE
            R.id.itinerary_light_fragment_arrival -> clickTagId = CLIC_RESULTAT_ITI_ARRIVEE
            R.id.itinerary_light_fragment_departure -> clickTagId = CLIC_RESULTAT_ITI_DEPART
            R.id.itinerary_light_fragment_step -> clickTagId = CLIC_RESULTAT_ITI_ETAPE
            R.id.itinerary_light_fragment_step_visibility -> clickTagId = CLIC_ITI_AJOUT_ETAPE
            R.id.live_menu_action -> clickTagId = CLIC_ENDIRECT_ITINERAIRE_MAISON_BOULOT
            R.id.live_menu_set_home_work -> clickTagId = CLIC_EN_DIRECT_NON_CONNECTE_CEST_PARTI
            R.id.more_trips_calendar -> clickTagId = CLIC_CALENDRIER_TRAIN
            R.id.more_trips_item -> clickTagId = CLIC_LIEN_PLUS_DE_TRAJETS
            R.id.multipath_goto_partner_button -> clickTagId = CLIC_GOTO_PARTNER
            R.id.multipath_guidance_button -> clickTagId = CLIC_GPS
            R.id.multipath_refresh -> clickTagId = CLIC_REFRESH
            R.id.multipath_result -> clickTagId = CLIC_RESULT_MULTIPATH
            R.id.multipath_route -> clickTagId = CLIC_ITEM_ROUTE
            R.id.multipath_route_roadbook_button -> clickTagId = CLIC_ROADBOOK
            R.id.my_alerting_activate -> clickTagId = CLIC_VALIDATION_ALERTE
            R.id.my_alerting_deactivate -> clickTagId = CLIC_VALIDATION_ALERTE
            R.id.my_alerting_arrival_container -> clickTagId = CLIC_MODIFICATION_ALERTE_ARRIVEE
            R.id.my_alerting_departure_container -> clickTagId = CLIC_MODIFICATION_ALERTE_DEPART
            R.id.my_location -> clickTagId = CLIC_OPTION_CARTE_GEOLOCATION
            R.id.my_location_iti -> clickTagId = CLIC_OPTION_CARTE_GEOLOCATION
            R.id.my_trips_view -> clickTagId = CLIC_VELO_MARCHE_VOITURE
            R.id.orientation_changed_landscape -> clickTagId = CLIC_LANDSCAPE
            R.id.orientation_changed_portrait -> clickTagId = CLIC_PORTRAIT
            R.id.panoramic_outdoor -> clickTagId = CLIC_POI_OUTDOOR
            R.id.path_option_fuel -> clickTagId = CLIC_OPTIONS_DEPLACEMENT_CARBURANT
            R.id.path_option_transport -> clickTagId = CLIC_CHOIX_MODE_FAVORI
            R.id.path_option_vehicle -> clickTagId = CLIC_OPTIONS_DEPLACEMENT_VEHICULE
            R.id.place_long_touch -> clickTagId = CLIC_LONG_TOUCH
            R.id.poi_filter_search -> clickTagId = CLIC_SEARCH_POI_WITH_FILTER
            R.id.poi_on_route -> clickTagId = CLIC_SURMAROUTE_GPS
            R.id.poi_phone_popup_confirmed -> clickTagId = CLIC_POI_CALL
            R.id.roadbook_goto_partner_button -> clickTagId = CLIC_GOTO_PARTNER_ROADBOOK
            R.id.roadbook_guidance_button -> clickTagId = CLIC_GPS_ROADBOOK
            R.id.search_header_go -> clickTagId = CLIC_COMPARER_ITI
            R.id.search_header_itinerary -> clickTagId = CLIC_HOME_ITINERAIRE
            R.id.search_header_label -> clickTagId = CLIC_HOME_DEROULER_RECHERCHE
            R.id.search_micro -> clickTagId = CLIC_RECHERCHE_VOCAL
            R.id.share_footer -> clickTagId = CLIC_PARTAGE_FOOTER
            R.id.slider_mode -> clickTagId = CLIC_SLIDER_ITINERAIRE
            R.id.user_actions_favorite -> clickTagId = CLIC_POI_ICON_MY_FAVORITES
            R.id.user_actions_phone -> clickTagId = CLIC_POI_ICON_TEL
            R.id.user_actions_share -> clickTagId = CLIC_SHARE
            R.id.welcome_click_background_geoloc_ok -> clickTagId = CLIC_GEOLOC_BACKGROUND_OK
            R.id.welcome_click_background_negative -> clickTagId = CLIC_GEOLOC_BACKGROUND_LATER
            R.id.welcome_click_geoloc_ok -> clickTagId = CLIC_GEOLOC_OK
            R.id.welcome_click_negative -> clickTagId = CLIC_GEOLOC_LATER
            R.id.welcome_click_negative_finally -> clickTagId = CLIC_GEOLOC_NOT_OK

            else -> clickTagId = null

        }

        // Runs before the branch, so every click, mapped or not, sets the PAGE state parameter to
        // the top of the stack, which is the page last entered through sendDisplayStat. On an
        // empty stack the value is null. The page goes into state, not into params.
        StatManager.updateStateParameter(TagTemplateKeys.PAGE, currentStatPage)
        if (clickTagId != null) {
            StatManager.processHit(clickTagId!!, params)
        } else {
            // An unmapped id sends nothing but still merges the caller's params into state, so
            // they reach later hits.
            updateStateParameters(params)
        }
    }

    /**
     * Same shape as sendClickStat, with two ids, but it does not set the PAGE state parameter
     * before sending.
     */
    fun sendRichMediaStat(id: Int, params: HashMap<String, String>) {
        var clickTagId: String? = null
        when (id) {
            R.id.gps_navigation_started -> clickTagId = StatsWrapper.CLIC_RICHMEDIA_GPS_START
            R.id.gps_navigation_stopped -> clickTagId = StatsWrapper.CLIC_RICHMEDIA_GPS_STOP
            else -> clickTagId = null
        }

        if (clickTagId != null) {
            StatManager.processHit(clickTagId!!, params)
        } else {
            updateStateParameters(params)
        }
    }


    /**
     * Returns the name of the StatsPage entry for a screen id, or null for any id not listed,
     * since the when has no else branch. Two ids can share a page: both inscription popins give
     * Inscription, and private_life_container and info_private_life_webview both give reglages.
     * The page names here and the tag names in getDisplayTagId are separate sets of names;
     * R.id.fragment_lateral_menu_login_container gives page Compte_Accueil but tag
     * PAGE_INSCRIPTION.
     */
    fun getStatsContext(@IdRes viewId: Int): String? {
        var page: StatsPage? = null
        when (viewId) {
            R.id.critair_dialog -> page = StatsPage.CritAir
            R.id.engine_response -> page = StatsPage.ReponseMoteur
            R.id.engine_response_poi -> page = StatsPage.ReponseMoteurPOI
            R.id.fragment_lateral_menu_login_container -> page = StatsPage.Compte_Accueil
            R.id.fragment_options_container -> page = StatsPage.Options
            R.id.gps_display -> page = StatsPage.GPSCockpit
            R.id.gps_init_error_popin -> page = StatsPage.GPSErrorPopin
            R.id.gps_settings_display -> page = StatsPage.Reglages_GPS
            R.id.home_page -> page = StatsPage.Decouverte
            R.id.info_private_life_webview -> page = StatsPage.reglages
            R.id.interstitiel -> page = StatsPage.Interstitiel
            R.id.my_alerting_container -> page = StatsPage.MesAlertes
            R.id.page_account_inscription_popin_confirm -> page = StatsPage.Inscription
            R.id.page_account_inscription_popin_send_mail -> page = StatsPage.Inscription
            R.id.page_account_my_account -> page = StatsPage.Compte_MonCompte
            R.id.page_my_favorites -> page = StatsPage.MesFavoris
            R.id.page_my_path -> page = StatsPage.MonTrajet
            R.id.page_reponse_carte_item_categ_click -> page = StatsPage.ReponseLasagnesCarte
            R.id.panoramic_outdoor -> page = StatsPage.VueImmersive
            R.id.personalize_home_fragment -> page = StatsPage.Personnaliser
            R.id.poi_address -> page = StatsPage.FicheAdresse
            R.id.poi_list -> page = StatsPage.ReponseListe
            R.id.poi_list_category -> page = StatsPage.ReponseLasagnesListe
            R.id.poi_poi -> page = StatsPage.FichePoi
            R.id.private_life_container -> page = StatsPage.reglages
            R.id.roadbook_fragment -> page = StatsPage.FeuilleDeRoute
            R.id.route_response -> page = StatsPage.ReponseItineraire
            R.id.route_response_choice -> page = StatsPage.ReponseItineraireChoix
            R.id.route_step_by_step -> page = StatsPage.ReponseItinerairePasAPas
            R.id.splashscreen -> page = StatsPage.Splashscreen
            R.id.welcome_manage_background_geoloc -> page = StatsPage.Welcome_Gestion_Geoloc_Background
            R.id.welcome_manage_geoloc -> page = StatsPage.Welcome_Gestion_Geoloc
            R.id.welcome_network_error -> page = StatsPage.Welcome_ErrorNetwork
        }

        // Yields null when nothing matched, which makes sendDisplayStat leave params and the stack
        // untouched.
        return page?.name
    }

    /**
     * Returns the hit name to send when a view is displayed, or null. Some ids here have no page
     * in getStatsContext, such as R.id.gps_faster_route or R.id.multipath_guidance_button. For
     * those, sendDisplayStat sends the hit without writing PAGE into params or touching the stack.
     */
    fun getDisplayTagId(viewId: Int): String? {
        var displayTagId: String? = null
        when (viewId) {

            R.id.address_vde -> displayTagId = StatsWrapper.PAGE_ADDRESS_VDE
            R.id.block_offer_list -> displayTagId = StatsWrapper.DISPLAY_POI_OFFERS
            R.id.categories_menu_usage -> displayTagId = StatsWrapper.PAGE_HEXA_MENU
            R.id.critair_dialog -> displayTagId = StatsWrapper.PAGE_CRIT_AIR
            R.id.engine_response -> displayTagId = StatsWrapper.PAGE_REPONSE_MOTEUR
            R.id.engine_response_poi -> displayTagId = StatsWrapper.PAGE_REPONSE_MOTEUR_POI
            R.id.fragment_lateral_menu_login_container -> displayTagId = StatsWrapper.PAGE_INSCRIPTION
            R.id.fragment_options_container -> displayTagId = StatsWrapper.PAGE_OPTIONS
            R.id.gps_arrived_opinion -> displayTagId = StatsWrapper.PUBLISHER_AFFICHAGE_ARRIVEE_DESTINATION
            R.id.gps_display -> displayTagId = StatsWrapper.PAGE_GPS_COCKPIT
            R.id.gps_faster_route -> displayTagId = StatsWrapper.PUBLISHER_AFFICHAGE_ITI_ALTERNATIF
            R.id.gps_init_error_popin -> displayTagId = StatsWrapper.PAGE_POPIN_ERREUR_INIT_GPS
            R.id.gps_pip -> displayTagId = StatsWrapper.PUBLISHER_AFFICHAGE_PICTURE_IN_PICTURE
            R.id.gps_service_error -> displayTagId = StatsWrapper.PUBLISHER_AFFICHAGE_ROUTE_INDISPO
            R.id.gps_settings_display -> displayTagId = StatsWrapper.REGLAGES_GPS
            R.id.gps_started_service_error -> displayTagId = StatsWrapper.PUBLISHER_AFFICHAGE_REQUETE_INABOUTIE
            R.id.home_connected -> displayTagId = StatsWrapper.PAGE_ACCUEIL_CONNECTE
            R.id.home_not_connected -> displayTagId = StatsWrapper.PAGE_ACCUEIL_NON_CONNECTE
            R.id.home_page -> displayTagId = StatsWrapper.PAGE_DECOUVERTE
            R.id.home_tab_alert -> displayTagId = StatsWrapper.PAGE_HOME_ALERTES
            R.id.home_tab_live -> displayTagId = StatsWrapper.PAGE_HOME_EN_DIRECT
            R.id.home_tab_near_me -> displayTagId = StatsWrapper.PAGE_HOME_AUTOUR_DE_MOI
            R.id.info_private_life_webview -> displayTagId = StatsWrapper.PAGE_VIE_PRIVEE_INFORMATION
            R.id.interstitiel -> displayTagId = StatsWrapper.PAGE_INTERSTITIEL
            R.id.multipath_goto_partner_button -> displayTagId = StatsWrapper.DISPLAY_GOTO_PARTNER
            R.id.multipath_guidance_button -> displayTagId = StatsWrapper.DISPLAY_GPS
            R.id.multipath_result -> displayTagId = StatsWrapper.DISPLAY_RESULT_MULTIPATH
            R.id.multipath_route_roadbook_button -> displayTagId = StatsWrapper.DISPLAY_ROADBOOK
            R.id.my_alerting_activate -> displayTagId = StatsWrapper.POPIN_ACTIVATION_ALERTE_CONFIRMATION
            R.id.my_alerting_container -> displayTagId = StatsWrapper.PAGE_ALERTING
            R.id.my_alerting_deactivate -> displayTagId = StatsWrapper.POPIN_DEACTIVATION_ALERTE_CONFIRMATION
            R.id.page_account_inscription_popin_confirm -> displayTagId = StatsWrapper.PAGE_INSCRIPTION_MAIL_CONFIRMATION_POPIN
            R.id.page_account_inscription_popin_send_mail -> displayTagId = StatsWrapper.PAGE_INSCRIPTION_MAIL_ENVOI_EMAIL_POPIN
            R.id.page_account_my_account -> displayTagId = StatsWrapper.PAGE_MON_COMPTE
            R.id.page_account_mytrips_inscription -> displayTagId = StatsWrapper.PAGE_INSCRIPTION_TRAJETS_QUOTIDIENS_ETAPE2
            R.id.page_account_mytrips_preferences_setup -> displayTagId = StatsWrapper.PAGE_INSCRIPTION_TRAJETS_QUOTIDIENS_ETAPE1
            R.id.page_category -> displayTagId = StatsWrapper.PAGE_LASAGNES_SOUS_MENU
            R.id.page_my_favorites -> displayTagId = StatsWrapper.PAGE_MES_LIEUX_FAVORIS
            R.id.page_my_path -> displayTagId = StatsWrapper.PAGE_MON_TRAJET
            R.id.page_popin_account_not_connected -> displayTagId = StatsWrapper.PAGE_POPIN_NON_CONNECTE
            R.id.page_reponse_carte_item_categ_click -> displayTagId = StatsWrapper.PAGE_REPONSE_LASAGNES_CARTE
            R.id.panoramic_outdoor -> displayTagId = StatsWrapper.PAGE_VUE_IMMERSIVE
            R.id.personalize_home_fragment -> displayTagId = StatsWrapper.PAGE_PERSONNALISER
            R.id.poi_address -> displayTagId = StatsWrapper.PAGE_FICHE_ADRESSE
            R.id.poi_application -> displayTagId = StatsWrapper.PAGE_CONTENU_PARTENAIRE
            R.id.poi_filter_display -> displayTagId = StatsWrapper.PAGE_SELECTION_FILTRES
            R.id.poi_list -> displayTagId = StatsWrapper.PAGE_REPONSE_LISTE
            R.id.poi_list_category -> displayTagId = StatsWrapper.PAGE_REPONSE_LASAGNES_LISTE
            R.id.poi_phone_popup -> displayTagId = StatsWrapper.PUBLISHER_AFFICHAGE_POI_CALL
            R.id.poi_poi -> displayTagId = StatsWrapper.PAGE_FICHE_POI
            R.id.private_life_container -> displayTagId = StatsWrapper.PAGE_VIE_PRIVEE_REGLAGES
            R.id.roadbook_fragment -> displayTagId = StatsWrapper.PAGE_FEUILLE_DE_ROUTE
            R.id.roadbook_goto_partner_button -> displayTagId = StatsWrapper.DISPLAY_GOTO_PARTNER_ROADBOOK
            R.id.roadbook_guidance_button -> displayTagId = StatsWrapper.DISPLAY_GPS_ROADBOOK
            R.id.route_response -> displayTagId = StatsWrapper.PAGE_REPONSE_ITINERAIRE
            R.id.route_response_choice -> displayTagId = StatsWrapper.PAGE_REPONSE_ITINERAIRE_CHOIX
            R.id.route_step_by_step -> displayTagId = StatsWrapper.PAGE_REPONSE_ITINERAIRE_PAS_A_PAS
            R.id.splashscreen -> displayTagId = StatsWrapper.PAGE_SPLASHSCREEN
            R.id.stats_onboarding -> displayTagId = StatsWrapper.STATS_ONBOARDING
            R.id.stats_privacy_launch -> displayTagId = StatsWrapper.PRIVACY_LAUNCH
            R.id.welcome_manage_background_geoloc -> displayTagId = StatsWrapper.PAGE_WELCOME_GEOLOC_BACKGROUND
            R.id.welcome_manage_geoloc -> displayTagId = StatsWrapper.PAGE_WELCOME_GEOLOC
            R.id.welcome_network_error -> displayTagId = StatsWrapper.PAGE_WELCOME_ERROR_NETWORK

            else -> displayTagId = null
        }

        return displayTagId
    }

    /**
     * Mutates the caller's map: when viewId has a page, the PAGE key is added to params itself. A
     * caller that reuses one map across events keeps the last page in it.
     */
    internal fun sendDisplayStat(viewId: Int, params: HashMap<String, String>, sendTag: Boolean) {
        val pageId = getStatsContext(viewId)
        if (pageId != null) {
            // Written before any hit is sent, so the hit sent just below already carries the page
            // that is being entered.
            params[TagTemplateKeys.PAGE] = pageId
            // Moves the stack to this page: it pops back to an earlier occurrence or pushes a new
            // entry. That keeps currentStatPage in line with what sendClickStat reports
            // afterwards.
            updateContextStack(pageId)
        }
        // With sendTag true and a display tag found, a hit is sent. In both other cases params are
        // only merged into state, so the stack and PAGE update happen either way.
        if (sendTag) {
            val displayTagId = getDisplayTagId(viewId)
            if (displayTagId != null) {
                StatManager.processHit(displayTagId, params)
            } else {
                StatManager.updateStateParameters(params)
            }
        } else {
            StatManager.updateStateParameters(params)
        }


    }

    /**
     * Restores StatManager's own state first. The saved stack replaces the current one only while
     * the current one holds at most one entry, so a history built in this process is never
     * overwritten. For example, a stack holding only Decouverte is replaced by the saved array,
     * while a stack of two or more entries is kept.
     */
    fun restoreContextState(savedInstanceState: Bundle) {
        StatManager.restoreContextState(savedInstanceState)
        if (contextStatStack.size <= 1) {
            val state = savedInstanceState.getStringArray(CONTEXT_STAT_STACK_KEY)
            if (state != null) {
                contextStatStack.clear()
                // Entries are added in the order saveContextState wrote them with toTypedArray, so
                // the saved order is rebuilt as it was.
                contextStatStack.addAll(state)
            }
        }
    }

    /**
     * Saves StatManager's state and a snapshot array of the stack under CONTEXT_STAT_STACK_KEY;
     * later pushes and pops do not affect the saved array.
     */
    fun saveContextState(outState: Bundle) {
        StatManager.saveContextState(outState)
        outState.putStringArray(CONTEXT_STAT_STACK_KEY, contextStatStack.toTypedArray())
    }

    /**
     * Resets the history to a single Decouverte entry: after the clear, enterStatContext pushes it
     * onto the now empty stack.
     */
    fun clearStatContext() {
        if (!contextStatStack.isEmpty()) {
            contextStatStack.clear()
        }
        enterStatContext(StatContext.DECOUVERTE)
    }

    /**
     * Steps back only when the top equals statPage. Any other value, including one deeper in the
     * stack, leaves the stack unchanged.
     */
    fun backToStatPageContext(statPage: String?) {
        if (contextStatStack.peek() == statPage) {
            backStatPageContext()
        }
    }

    /**
     * Removes the top entry. If that empties the stack, Decouverte is pushed again, so the stack
     * is never left empty. For example, going back from [Decouverte] pops it and then pushes it
     * again, giving [Decouverte].
     */
    fun backStatPageContext() {
        Logger.d(" xiti contextStatStack.isEmpty() =" + contextStatStack.isEmpty())

        if (!contextStatStack.isEmpty()) {
            contextStatStack.pop()
        }
        if (contextStatStack.isEmpty()) {
            enterStatContext(StatContext.DECOUVERTE)
        }
        Logger.d(" xiti contextStatStack=" + contextStatStack)
    }

    /**
     * Returns the entry at index size - 2, or null when there are fewer than two entries.
     */
    private fun previousStatPage(): String? {
        return if (contextStatStack.size < 2) null else contextStatStack[contextStatStack.size - 2]
    }

    /**
     * For DECOUVERTE it stores StatsPage.Decouverte.name rather than statName, so the entry equals
     * what getStatsContext yields for R.id.home_page. Other contexts are stored under their
     * statName.
     */
    private fun enterStatContext(pageId: StatContext) {
        val pageName = if (pageId == StatContext.DECOUVERTE) StatsPage.Decouverte.name else pageId.statName
        updateContextStack(pageName)
    }

    // Unstacks down to an already known page, otherwise pushes the new one
    private fun updateContextStack(pageName: String) {
        // Snapshot of the stack taken before any change, so the log line can show the before and
        // after states.
        val context = contextStatStack.toString()
        var exceptionMessage: String? = null
        try {
            // A page already in the stack is never pushed twice; entries above its topmost
            // occurrence are popped. For example, with [Decouverte, FicheAdresse, FichePoi],
            // entering FicheAdresse pops FichePoi and leaves [Decouverte, FicheAdresse]. Entering
            // the page already on top pops nothing, and entering ReponseListe pushes it.
            if (contextStatStack.contains(pageName)) {
                while (contextStatStack.peek() != pageName) {
                    contextStatStack.pop()
                }
            } else {
                contextStatStack.push(pageName)
            }
        } catch (e: Exception) {
            // Any exception is caught and only shown in the log line, so callers carry on with the
            // stack as it stands at that point.
            exceptionMessage = e.localizedMessage
        } finally {
            Logger.d("xiti saveContextStat, previous = " + context + ", new = " + contextStatStack + " | with exception ? " + exceptionMessage)
        }
    }

    /**
     * The page sendClickStat puts in the PAGE state parameter: the top entry, or null when the
     * stack is empty.
     */
    private val currentStatPage: String?
        get() {
            var currentPage: String? = null
            if (!contextStatStack.isEmpty()) {
                currentPage = contextStatStack.peek()
            }
            return currentPage
        }

    /**
     * Steps back one entry at a time until the top is one of statsPages. Each step goes through
     * backStatPageContext, so an emptied stack gets Decouverte again. When none of the pages is
     * stacked, the stack stays unchanged and only a log entry records it.
     */
    fun backStatContextUntilIsOneOf(statsPages: Array<StatsPage>) {
        if (contextStatStack.containsOneOf(statsPages)) {
            while (!contextStatStack.peekIsOneOf(statsPages)) {
                backStatPageContext()
            }
        } else {
            // The message lists the requested pages through Arrays.toString and the current stack
            // through its toString, for the log.
            Logger.logStack(Arrays.toString(statsPages) + " are not in back stat context : " + contextStatStack)
        }
    }


    fun backStatContextBefore(statsId: StatContext) {
        // Entries hold StatsPage names, which is what statName gives. Each pass pops only the top
        // entry, and the loop continues while any entry with that name is still stacked.
        while (contextStatStack.contains(statsId.statName)) {
            // Goes through backStatPageContext rather than popping directly, so each step follows
            // the same empty-stack rule as a normal back step.
            backStatPageContext()
        }
    }
}
