/*
 * Lifecycle states of the SDK, each carrying a display label.
 */
package jp.galsanor.loco;

/**
 * Loco SDK の状態を表す
 */
public enum BCLState {
    /**
     * 未初期化
     */
    UNINITIALIZED("UnInitialized"),

    /**
     * 初期化中
     */
    INITIALIZING("Initializing"),

    /**
     * 使用可能
     */
    READY("Ready"),

    /**
     * スキャン中
     */
    SCANNING("Scanning"),

    /**
     * エラー
     */
    ERROR("Error");

    private final String state;

    private BCLState(String state) {
        this.state = state;
    }

    /**
     * Returns the label rather than the constant name, so UNINITIALIZED prints as UnInitialized.
     */
    @Override
    public String toString(){
        return state;
    }
}
