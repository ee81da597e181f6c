/*
 * Holds a computed view width, height and Gravity for placing the player.
 */
package expo.modules.vapgiftplayer

data class VapGiftLayout(
  val width: Int,
  val height: Int,
  val gravity: Int
)
