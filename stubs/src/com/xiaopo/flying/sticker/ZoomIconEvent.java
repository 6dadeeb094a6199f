// Stand-in for the sticker view library: the zoom icon event.
package com.xiaopo.flying.sticker;

public class ZoomIconEvent implements StickerIconEvent {
}
