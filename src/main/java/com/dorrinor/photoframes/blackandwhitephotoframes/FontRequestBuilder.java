package com.dorrinor.photoframes.blackandwhitephotoframes;

/**
 * Builds the downloadable-fonts query for one font family.
 */
class FontRequestBuilder {

    private final String familyName;

    FontRequestBuilder(String familyName) {
        this.familyName = familyName;
    }

    String build() {
        // The family name goes in unchanged: "Lato" gives "name=Lato".
        return "name=" + familyName;
    }
}
