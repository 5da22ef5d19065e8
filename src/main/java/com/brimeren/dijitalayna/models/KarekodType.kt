/*
 * Four fixed constants; their ordinal values follow this declaration order.
 */
package com.brimeren.dijitalayna.models

enum class KarekodType {
    OGRENCI,
    PERSONEL,
    MISAFIR,
    SINIF
}
