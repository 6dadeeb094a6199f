// Stand-in for the sticker view library: the flip icon event.
package com.xiaopo.flying.sticker;

public class FlipHorizontallyEvent implements StickerIconEvent {
}
