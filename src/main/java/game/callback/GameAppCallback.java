package game.callback;

/**
 * The callback of the C_GAME_APP type: delivers as PayCallbackImpl does.
 */
public class GameAppCallback extends PayCallbackImpl {
}
