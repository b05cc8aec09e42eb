package com.example.charlie.myapplication.backend.myApi;

/**
 * MyApi request initializer for setting properties like key and userIp.
 *
 * <p>
 * Subclass it and override {@link #initializeMyApiRequest(MyApiRequest)} to set properties on
 * every request; set it with {@link MyApi.Builder#setMyApiRequestInitializer}.
 * </p>
 */
public class MyApiRequestInitializer extends com.google.api.client.googleapis.services.json.CommonGoogleJsonClientRequestInitializer {

  public MyApiRequestInitializer() {
    super();
  }

  /**
   * @param key API key or {@code null} to leave it unchanged
   */
  public MyApiRequestInitializer(String key) {
    super(key);
  }

  /**
   * @param key API key or {@code null} to leave it unchanged
   * @param userIp user IP or {@code null} to leave it unchanged
   */
  public MyApiRequestInitializer(String key, String userIp) {
    super(key, userIp);
  }

  @Override
  public final void initializeJsonRequest(com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest<?> request) throws java.io.IOException {
    super.initializeJsonRequest(request);
    initializeMyApiRequest((MyApiRequest<?>) request);
  }

  /**
   * Initializes MyApi request.
   *
   * <p>
   * Default implementation does nothing. Called from
   * {@link #initializeJsonRequest(com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest)}.
   * </p>
   *
   * @throws java.io.IOException I/O exception
   */
  protected void initializeMyApiRequest(MyApiRequest<?> request) throws java.io.IOException {
  }
}
