// Stand-in for the sticker view library: what a corner icon does (icons are not handled here).
package com.xiaopo.flying.sticker;

public interface StickerIconEvent {
}
