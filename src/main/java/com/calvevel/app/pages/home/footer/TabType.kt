/*
 * Home footer tab kinds, whose ordinals Tab writes into parcels.
 */
package com.calvevel.app.pages.home.footer

enum class TabType {
    Live,
    Alerting,
    Categories;

}
