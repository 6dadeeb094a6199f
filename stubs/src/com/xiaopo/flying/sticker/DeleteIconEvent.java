// Stand-in for the sticker view library: the delete icon event.
package com.xiaopo.flying.sticker;

public class DeleteIconEvent implements StickerIconEvent {
}
