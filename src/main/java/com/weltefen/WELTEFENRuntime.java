package com.weltefen;

/** État d'exécution du serveur courant. */
public final class WELTEFENRuntime {

  /** Suspend la simulation des prix lorsque vrai. */
  public static volatile boolean simPaused = false;

  private WELTEFENRuntime() {}
}
