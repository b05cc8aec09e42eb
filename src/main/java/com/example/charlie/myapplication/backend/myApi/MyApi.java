package com.example.charlie.myapplication.backend.myApi;

import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.util.Preconditions;

/**
 * Service definition for MyApi (v3).
 */
public class MyApi extends AbstractGoogleJsonClient {

  static {
    // Runs once, when the class loads. If the check fails, the IllegalStateException surfaces as
    // an ExceptionInInitializerError, and the class cannot be used again in that class loader. The
    // test needs major version exactly 1 and minor version at least 15. So 1.14 fails, and so does
    // any 2.x release even though it is newer.
    Preconditions.checkState(
        GoogleUtils.MAJOR_VERSION == 1 && GoogleUtils.MINOR_VERSION >= 15,
        "You are currently running with version %s of google-api-client. " +
        "You need at least version 1.15 of google-api-client to run version " +
        "1.25.0 of the myApi library.", GoogleUtils.VERSION);
  }

  /**
   * The default encoded root URL of the service.
   */
  public static final String DEFAULT_ROOT_URL = "https://api-backend.example/_ah/api/";

  /**
   * The default encoded service path of the service.
   */
  public static final String DEFAULT_SERVICE_PATH = "myApi/v3/";

  /**
   * The default encoded batch path of the service.
   */
  public static final String DEFAULT_BATCH_PATH = "batch";

  /**
   * The default encoded base URL of the service.
   */
  public static final String DEFAULT_BASE_URL = DEFAULT_ROOT_URL + DEFAULT_SERVICE_PATH;

  /**
   * Constructor.
   *
   * <p>
   * Use {@link Builder} if you need to specify any of the optional parameters.
   * </p>
   */
  public MyApi(com.google.api.client.http.HttpTransport transport, com.google.api.client.json.JsonFactory jsonFactory,
      com.google.api.client.http.HttpRequestInitializer httpRequestInitializer) {
    // This uses the default root URL, service path and batch path. To change any of them, or to
    // add an application name or request initializer, go through Builder.
    this(new Builder(transport, jsonFactory, httpRequestInitializer));
  }

  /**
   * @param builder builder
   */
  MyApi(Builder builder) {
    // This constructor is package-private, so a client is made only through build() or the public
    // constructor.
    super(builder);
  }

  /**
   * Every factory method below calls this before returning its request. The inherited step applies
   * the client's request initializer when one was set.
   */
  @Override
  protected void initialize(AbstractGoogleClientRequest<?> httpClientRequest) throws java.io.IOException {
    super.initialize(httpClientRequest);
  }

  /**
   * Create a request for the method "changePasswordEmail".
   *
   * This request holds the parameters needed by the myApi server.  After setting any optional
   * parameters, call the {@link ChangePasswordEmail#execute()} method to invoke the remote
   * operation.
   *
   * @return the request
   */
  public ChangePasswordEmail changePasswordEmail(String emailaddress, Boolean success) throws java.io.IOException {
    // The constructor runs first, then initialize. Any request initializer set on the builder
    // therefore sees only requests whose required values are present. Creating a request any other
    // way skips that initializer.
    ChangePasswordEmail result = new ChangePasswordEmail(emailaddress, success);
    initialize(result);
    return result;
  }

  /**
   * This is an inner class, not a static one, because super receives MyApi.this. An instance
   * exists only through a client object, and it sends to that client's URLs.
   */
  public class ChangePasswordEmail extends MyApiRequest<Void> {

    private static final String REST_PATH = "changePasswordEmail/{emailaddress}/{success}";

    /**
     * Create a request for the method "changePasswordEmail".
     *
     * This request holds the parameters needed by the myApi server.  After setting any optional
     * parameters, call the {@link ChangePasswordEmail#execute()} method to invoke the remote
     * operation. <p> {@link
     * ChangePasswordEmail#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     */
    protected ChangePasswordEmail(String emailaddress, Boolean success) {
      // The null content argument means no request body is supplied, so every value travels in the
      // path. Void.class means the response is not parsed into an object.
      super(MyApi.this, "POST", REST_PATH, null, Void.class);
      // Required values are checked here, before the factory method calls initialize. A null
      // therefore fails at once with a NullPointerException carrying this message, and it never
      // reaches the request initializer. These explicit checks run whatever suppress flags were
      // set on the builder.
      this.emailaddress = Preconditions.checkNotNull(emailaddress, "Required parameter emailaddress must be specified.");
      this.success = Preconditions.checkNotNull(success, "Required parameter success must be specified.");
    }

    /**
     * This override only narrows the return type, so chained calls keep the ChangePasswordEmail
     * type. The cast relies on the inherited setter returning this same request.
     */
    @Override
    public ChangePasswordEmail setAlt(String alt) {
      return (ChangePasswordEmail) super.setAlt(alt);
    }

    @Override
    public ChangePasswordEmail setFields(String fields) {
      return (ChangePasswordEmail) super.setFields(fields);
    }

    @Override
    public ChangePasswordEmail setKey(String key) {
      return (ChangePasswordEmail) super.setKey(key);
    }

    @Override
    public ChangePasswordEmail setOauthToken(String oauthToken) {
      return (ChangePasswordEmail) super.setOauthToken(oauthToken);
    }

    @Override
    public ChangePasswordEmail setPrettyPrint(Boolean prettyPrint) {
      return (ChangePasswordEmail) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public ChangePasswordEmail setQuotaUser(String quotaUser) {
      return (ChangePasswordEmail) super.setQuotaUser(quotaUser);
    }

    @Override
    public ChangePasswordEmail setUserIp(String userIp) {
      return (ChangePasswordEmail) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private String emailaddress;

    public String getEmailaddress() {
      return emailaddress;
    }

    /**
     * The setter has no null check. The constructor check covers only the values given at
     * creation.
     */
    public ChangePasswordEmail setEmailaddress(String emailaddress) {
      this.emailaddress = emailaddress;
      return this;
    }

    /**
     * A Boolean placeholder is written into the path as true or false.
     */
    @com.google.api.client.util.Key
    private Boolean success;

    public Boolean getSuccess() {
      return success;
    }

    public ChangePasswordEmail setSuccess(Boolean success) {
      this.success = success;
      return this;
    }

    @Override
    public ChangePasswordEmail set(String parameterName, Object value) {
      return (ChangePasswordEmail) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "checkCode".
   *
   * This request holds the parameters needed by the myApi server.  After setting any optional
   * parameters, call the {@link CheckCode#execute()} method to invoke the remote operation.
   *
   * @return the request
   */
  public CheckCode checkCode(String userId, String code) throws java.io.IOException {
    CheckCode result = new CheckCode(userId, code);
    initialize(result);
    return result;
  }

  /**
   * Unlike the other requests here, execute returns a parsed body: a CodeInviteResult read from
   * the JSON response.
   */
  public class CheckCode extends MyApiRequest<com.example.charlie.myapplication.backend.myApi.model.CodeInviteResult> {

    private static final String REST_PATH = "checkCode/{userId}/{code}";

    /**
     * Create a request for the method "checkCode".
     *
     * This request holds the parameters needed by the myApi server.  After setting any optional
     * parameters, call the {@link CheckCode#execute()} method to invoke the remote operation. <p>
     * {@link
     * CheckCode#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     */
    protected CheckCode(String userId, String code) {
      // Passing CodeInviteResult.class makes the response JSON parse into that model. The null
      // content means no request body is sent.
      super(MyApi.this, "POST", REST_PATH, null, com.example.charlie.myapplication.backend.myApi.model.CodeInviteResult.class);
      // userId is checked before code. If both are null, the message names userId.
      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
      this.code = Preconditions.checkNotNull(code, "Required parameter code must be specified.");
    }

    @Override
    public CheckCode setAlt(String alt) {
      return (CheckCode) super.setAlt(alt);
    }

    @Override
    public CheckCode setFields(String fields) {
      return (CheckCode) super.setFields(fields);
    }

    @Override
    public CheckCode setKey(String key) {
      return (CheckCode) super.setKey(key);
    }

    @Override
    public CheckCode setOauthToken(String oauthToken) {
      return (CheckCode) super.setOauthToken(oauthToken);
    }

    @Override
    public CheckCode setPrettyPrint(Boolean prettyPrint) {
      return (CheckCode) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public CheckCode setQuotaUser(String quotaUser) {
      return (CheckCode) super.setQuotaUser(quotaUser);
    }

    @Override
    public CheckCode setUserIp(String userIp) {
      return (CheckCode) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private String userId;

    public String getUserId() {
      return userId;
    }

    public CheckCode setUserId(String userId) {
      this.userId = userId;
      return this;
    }

    @com.google.api.client.util.Key
    private String code;

    public String getCode() {
      return code;
    }

    public CheckCode setCode(String code) {
      this.code = code;
      return this;
    }

    @Override
    public CheckCode set(String parameterName, Object value) {
      return (CheckCode) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "cleanUpAfterJoin".
   *
   * This request holds the parameters needed by the myApi server.  After setting any optional
   * parameters, call the {@link CleanUpAfterJoin#execute()} method to invoke the remote operation.
   *
   * @return the request
   */
  public CleanUpAfterJoin cleanUpAfterJoin(String userId, String partnerId) throws java.io.IOException {
    CleanUpAfterJoin result = new CleanUpAfterJoin(userId, partnerId);
    initialize(result);
    return result;
  }

  /**
   * This sends userId and partnerId as path segments and returns no body. Both are Strings, so
   * swapped arguments still compile and address the wrong pair.
   */
  public class CleanUpAfterJoin extends MyApiRequest<Void> {

    private static final String REST_PATH = "cleanUpAfterJoin/{userId}/{partnerId}";

    /**
     * Create a request for the method "cleanUpAfterJoin".
     *
     * This request holds the parameters needed by the myApi server.  After setting any optional
     * parameters, call the {@link CleanUpAfterJoin#execute()} method to invoke the remote operation.
     * <p> {@link
     * CleanUpAfterJoin#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     */
    protected CleanUpAfterJoin(String userId, String partnerId) {
      super(MyApi.this, "POST", REST_PATH, null, Void.class);
      // Both values are required. With both null, the message names userId, since it is checked
      // first.
      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
      this.partnerId = Preconditions.checkNotNull(partnerId, "Required parameter partnerId must be specified.");
    }

    @Override
    public CleanUpAfterJoin setAlt(String alt) {
      return (CleanUpAfterJoin) super.setAlt(alt);
    }

    @Override
    public CleanUpAfterJoin setFields(String fields) {
      return (CleanUpAfterJoin) super.setFields(fields);
    }

    @Override
    public CleanUpAfterJoin setKey(String key) {
      return (CleanUpAfterJoin) super.setKey(key);
    }

    @Override
    public CleanUpAfterJoin setOauthToken(String oauthToken) {
      return (CleanUpAfterJoin) super.setOauthToken(oauthToken);
    }

    @Override
    public CleanUpAfterJoin setPrettyPrint(Boolean prettyPrint) {
      return (CleanUpAfterJoin) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public CleanUpAfterJoin setQuotaUser(String quotaUser) {
      return (CleanUpAfterJoin) super.setQuotaUser(quotaUser);
    }

    @Override
    public CleanUpAfterJoin setUserIp(String userIp) {
      return (CleanUpAfterJoin) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private String userId;

    public String getUserId() {
      return userId;
    }

    public CleanUpAfterJoin setUserId(String userId) {
      this.userId = userId;
      return this;
    }

    @com.google.api.client.util.Key
    private String partnerId;

    public String getPartnerId() {
      return partnerId;
    }

    public CleanUpAfterJoin setPartnerId(String partnerId) {
      this.partnerId = partnerId;
      return this;
    }

    @Override
    public CleanUpAfterJoin set(String parameterName, Object value) {
      return (CleanUpAfterJoin) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "cleanUpInvite".
   *
   * This request holds the parameters needed by the myApi server.  After setting any optional
   * parameters, call the {@link CleanUpInvite#execute()} method to invoke the remote operation.
   *
   * @return the request
   */
  public CleanUpInvite cleanUpInvite(String userId, String partnerId, String emailAddress) throws java.io.IOException {
    CleanUpInvite result = new CleanUpInvite(userId, partnerId, emailAddress);
    initialize(result);
    return result;
  }

  /**
   * The three values fill the path in the order userId, partnerId, emailAddress, which matches the
   * constructor order.
   */
  public class CleanUpInvite extends MyApiRequest<Void> {

    private static final String REST_PATH = "cleanUpInvite/{userId}/{partnerId}/{emailAddress}";

    /**
     * Create a request for the method "cleanUpInvite".
     *
     * This request holds the parameters needed by the myApi server.  After setting any optional
     * parameters, call the {@link CleanUpInvite#execute()} method to invoke the remote operation.
     * <p> {@link
     * CleanUpInvite#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     */
    protected CleanUpInvite(String userId, String partnerId, String emailAddress) {
      super(MyApi.this, "POST", REST_PATH, null, Void.class);
      // The checks run in field order. The first null value found is the one named in the
      // exception.
      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
      this.partnerId = Preconditions.checkNotNull(partnerId, "Required parameter partnerId must be specified.");
      this.emailAddress = Preconditions.checkNotNull(emailAddress, "Required parameter emailAddress must be specified.");
    }

    @Override
    public CleanUpInvite setAlt(String alt) {
      return (CleanUpInvite) super.setAlt(alt);
    }

    @Override
    public CleanUpInvite setFields(String fields) {
      return (CleanUpInvite) super.setFields(fields);
    }

    @Override
    public CleanUpInvite setKey(String key) {
      return (CleanUpInvite) super.setKey(key);
    }

    @Override
    public CleanUpInvite setOauthToken(String oauthToken) {
      return (CleanUpInvite) super.setOauthToken(oauthToken);
    }

    @Override
    public CleanUpInvite setPrettyPrint(Boolean prettyPrint) {
      return (CleanUpInvite) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public CleanUpInvite setQuotaUser(String quotaUser) {
      return (CleanUpInvite) super.setQuotaUser(quotaUser);
    }

    @Override
    public CleanUpInvite setUserIp(String userIp) {
      return (CleanUpInvite) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private String userId;

    public String getUserId() {
      return userId;
    }

    public CleanUpInvite setUserId(String userId) {
      this.userId = userId;
      return this;
    }

    @com.google.api.client.util.Key
    private String partnerId;

    public String getPartnerId() {
      return partnerId;
    }

    public CleanUpInvite setPartnerId(String partnerId) {
      this.partnerId = partnerId;
      return this;
    }

    @com.google.api.client.util.Key
    private String emailAddress;

    public String getEmailAddress() {
      return emailAddress;
    }

    public CleanUpInvite setEmailAddress(String emailAddress) {
      this.emailAddress = emailAddress;
      return this;
    }

    @Override
    public CleanUpInvite set(String parameterName, Object value) {
      return (CleanUpInvite) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "createAccount".
   *
   * This request holds the parameters needed by the myApi server.  After setting any optional
   * parameters, call the {@link CreateAccount#execute()} method to invoke the remote operation.
   *
   * @return the request
   */
  public CreateAccount createAccount(String emailAddress, String userId, String firstName) throws java.io.IOException {
    CreateAccount result = new CreateAccount(emailAddress, userId, firstName);
    initialize(result);
    return result;
  }

  /**
   * The argument order is emailAddress, userId, firstName. This differs from joinRequest, which
   * takes firstName, userId, partnerEmail. All are Strings, so a mix-up between the two compiles.
   */
  public class CreateAccount extends MyApiRequest<Void> {

    /**
     * The path order matches the constructor order. A first name goes in raw as a single path
     * segment.
     */
    private static final String REST_PATH = "createAccount/{emailAddress}/{userId}/{firstName}";

    /**
     * Create a request for the method "createAccount".
     *
     * This request holds the parameters needed by the myApi server.  After setting any optional
     * parameters, call the {@link CreateAccount#execute()} method to invoke the remote operation.
     * <p> {@link
     * CreateAccount#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     */
    protected CreateAccount(String emailAddress, String userId, String firstName) {
      super(MyApi.this, "POST", REST_PATH, null, Void.class);
      // All three values are required here. The setters below can still replace them later without
      // a check.
      this.emailAddress = Preconditions.checkNotNull(emailAddress, "Required parameter emailAddress must be specified.");
      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
      this.firstName = Preconditions.checkNotNull(firstName, "Required parameter firstName must be specified.");
    }

    @Override
    public CreateAccount setAlt(String alt) {
      return (CreateAccount) super.setAlt(alt);
    }

    @Override
    public CreateAccount setFields(String fields) {
      return (CreateAccount) super.setFields(fields);
    }

    @Override
    public CreateAccount setKey(String key) {
      return (CreateAccount) super.setKey(key);
    }

    @Override
    public CreateAccount setOauthToken(String oauthToken) {
      return (CreateAccount) super.setOauthToken(oauthToken);
    }

    @Override
    public CreateAccount setPrettyPrint(Boolean prettyPrint) {
      return (CreateAccount) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public CreateAccount setQuotaUser(String quotaUser) {
      return (CreateAccount) super.setQuotaUser(quotaUser);
    }

    @Override
    public CreateAccount setUserIp(String userIp) {
      return (CreateAccount) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private String emailAddress;

    public String getEmailAddress() {
      return emailAddress;
    }

    public CreateAccount setEmailAddress(String emailAddress) {
      this.emailAddress = emailAddress;
      return this;
    }

    @com.google.api.client.util.Key
    private String userId;

    public String getUserId() {
      return userId;
    }

    public CreateAccount setUserId(String userId) {
      this.userId = userId;
      return this;
    }

    @com.google.api.client.util.Key
    private String firstName;

    public String getFirstName() {
      return firstName;
    }

    public CreateAccount setFirstName(String firstName) {
      this.firstName = firstName;
      return this;
    }

    @Override
    public CreateAccount set(String parameterName, Object value) {
      return (CreateAccount) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "createAccountFailureEmail".
   *
   * This request holds the parameters needed by the myApi server.  After setting any optional
   * parameters, call the {@link CreateAccountFailureEmail#execute()} method to invoke the remote
   * operation.
   *
   * @return the request
   */
  public CreateAccountFailureEmail createAccountFailureEmail(String emailAddress) throws java.io.IOException {
    CreateAccountFailureEmail result = new CreateAccountFailureEmail(emailAddress);
    initialize(result);
    return result;
  }

  /**
   * This takes a single required emailAddress path value and returns no body.
   */
  public class CreateAccountFailureEmail extends MyApiRequest<Void> {

    private static final String REST_PATH = "createAccountFailureEmail/{emailAddress}";

    /**
     * Create a request for the method "createAccountFailureEmail".
     *
     * This request holds the parameters needed by the myApi server.  After setting any optional
     * parameters, call the {@link CreateAccountFailureEmail#execute()} method to invoke the remote
     * operation. <p> {@link
     * CreateAccountFailureEmail#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     */
    protected CreateAccountFailureEmail(String emailAddress) {
      super(MyApi.this, "POST", REST_PATH, null, Void.class);
      // There is a single check, so a null emailAddress is the only way this constructor fails.
      this.emailAddress = Preconditions.checkNotNull(emailAddress, "Required parameter emailAddress must be specified.");
    }

    @Override
    public CreateAccountFailureEmail setAlt(String alt) {
      return (CreateAccountFailureEmail) super.setAlt(alt);
    }

    @Override
    public CreateAccountFailureEmail setFields(String fields) {
      return (CreateAccountFailureEmail) super.setFields(fields);
    }

    @Override
    public CreateAccountFailureEmail setKey(String key) {
      return (CreateAccountFailureEmail) super.setKey(key);
    }

    @Override
    public CreateAccountFailureEmail setOauthToken(String oauthToken) {
      return (CreateAccountFailureEmail) super.setOauthToken(oauthToken);
    }

    @Override
    public CreateAccountFailureEmail setPrettyPrint(Boolean prettyPrint) {
      return (CreateAccountFailureEmail) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public CreateAccountFailureEmail setQuotaUser(String quotaUser) {
      return (CreateAccountFailureEmail) super.setQuotaUser(quotaUser);
    }

    @Override
    public CreateAccountFailureEmail setUserIp(String userIp) {
      return (CreateAccountFailureEmail) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private String emailAddress;

    public String getEmailAddress() {
      return emailAddress;
    }

    public CreateAccountFailureEmail setEmailAddress(String emailAddress) {
      this.emailAddress = emailAddress;
      return this;
    }

    @Override
    public CreateAccountFailureEmail set(String parameterName, Object value) {
      return (CreateAccountFailureEmail) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "createAccountSuccessEmail".
   *
   * This request holds the parameters needed by the myApi server.  After setting any optional
   * parameters, call the {@link CreateAccountSuccessEmail#execute()} method to invoke the remote
   * operation.
   *
   * @return the request
   */
  public CreateAccountSuccessEmail createAccountSuccessEmail(String emailAddress, String code) throws java.io.IOException {
    CreateAccountSuccessEmail result = new CreateAccountSuccessEmail(emailAddress, code);
    initialize(result);
    return result;
  }

  /**
   * This takes emailAddress and code, in that order, both as path values.
   */
  public class CreateAccountSuccessEmail extends MyApiRequest<Void> {

    private static final String REST_PATH = "createAccountSuccessEmail/{emailAddress}/{code}";

    /**
     * Create a request for the method "createAccountSuccessEmail".
     *
     * This request holds the parameters needed by the myApi server.  After setting any optional
     * parameters, call the {@link CreateAccountSuccessEmail#execute()} method to invoke the remote
     * operation. <p> {@link
     * CreateAccountSuccessEmail#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     */
    protected CreateAccountSuccessEmail(String emailAddress, String code) {
      super(MyApi.this, "POST", REST_PATH, null, Void.class);
      // emailAddress is checked before code.
      this.emailAddress = Preconditions.checkNotNull(emailAddress, "Required parameter emailAddress must be specified.");
      this.code = Preconditions.checkNotNull(code, "Required parameter code must be specified.");
    }

    @Override
    public CreateAccountSuccessEmail setAlt(String alt) {
      return (CreateAccountSuccessEmail) super.setAlt(alt);
    }

    @Override
    public CreateAccountSuccessEmail setFields(String fields) {
      return (CreateAccountSuccessEmail) super.setFields(fields);
    }

    @Override
    public CreateAccountSuccessEmail setKey(String key) {
      return (CreateAccountSuccessEmail) super.setKey(key);
    }

    @Override
    public CreateAccountSuccessEmail setOauthToken(String oauthToken) {
      return (CreateAccountSuccessEmail) super.setOauthToken(oauthToken);
    }

    @Override
    public CreateAccountSuccessEmail setPrettyPrint(Boolean prettyPrint) {
      return (CreateAccountSuccessEmail) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public CreateAccountSuccessEmail setQuotaUser(String quotaUser) {
      return (CreateAccountSuccessEmail) super.setQuotaUser(quotaUser);
    }

    @Override
    public CreateAccountSuccessEmail setUserIp(String userIp) {
      return (CreateAccountSuccessEmail) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private String emailAddress;

    public String getEmailAddress() {
      return emailAddress;
    }

    public CreateAccountSuccessEmail setEmailAddress(String emailAddress) {
      this.emailAddress = emailAddress;
      return this;
    }

    @com.google.api.client.util.Key
    private String code;

    public String getCode() {
      return code;
    }

    public CreateAccountSuccessEmail setCode(String code) {
      this.code = code;
      return this;
    }

    @Override
    public CreateAccountSuccessEmail set(String parameterName, Object value) {
      return (CreateAccountSuccessEmail) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "deleteAccount".
   *
   * This request holds the parameters needed by the myApi server.  After setting any optional
   * parameters, call the {@link DeleteAccount#execute()} method to invoke the remote operation.
   *
   * @return the request
   */
  public DeleteAccount deleteAccount(String userId, String partnerId, String coupleId, String email, String success, String partnerDeleted) throws java.io.IOException {
    DeleteAccount result = new DeleteAccount(userId, partnerId, coupleId, email, success, partnerDeleted);
    initialize(result);
    return result;
  }

  /**
   * This request uses HTTP DELETE, and its path starts with account, not deleteAccount. The Java
   * method name and the URL therefore differ, and renaming the method leaves the URL alone. Here
   * success and partnerDeleted are Strings, unlike the Boolean success in ChangePasswordEmail, so
   * the caller chooses the exact text sent.
   */
  public class DeleteAccount extends MyApiRequest<Void> {

    /**
     * This path has six placeholders, all filled from the fields below. None is optional at
     * construction.
     */
    private static final String REST_PATH = "account/{userId}/{partnerId}/{coupleId}/{email}/{success}/{partnerDeleted}";

    /**
     * Create a request for the method "deleteAccount".
     *
     * This request holds the parameters needed by the myApi server.  After setting any optional
     * parameters, call the {@link DeleteAccount#execute()} method to invoke the remote operation.
     * <p> {@link
     * DeleteAccount#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     */
    protected DeleteAccount(String userId, String partnerId, String coupleId, String email, String success, String partnerDeleted) {
      // DELETE with null content sends no body. Every value is carried in the path.
      super(MyApi.this, "DELETE", REST_PATH, null, Void.class);
      // The checks run in this order. With several nulls, the message names the first one: userId,
      // then partnerId, and so on.
      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
      this.partnerId = Preconditions.checkNotNull(partnerId, "Required parameter partnerId must be specified.");
      this.coupleId = Preconditions.checkNotNull(coupleId, "Required parameter coupleId must be specified.");
      this.email = Preconditions.checkNotNull(email, "Required parameter email must be specified.");
      this.success = Preconditions.checkNotNull(success, "Required parameter success must be specified.");
      this.partnerDeleted = Preconditions.checkNotNull(partnerDeleted, "Required parameter partnerDeleted must be specified.");
    }

    @Override
    public DeleteAccount setAlt(String alt) {
      return (DeleteAccount) super.setAlt(alt);
    }

    @Override
    public DeleteAccount setFields(String fields) {
      return (DeleteAccount) super.setFields(fields);
    }

    @Override
    public DeleteAccount setKey(String key) {
      return (DeleteAccount) super.setKey(key);
    }

    @Override
    public DeleteAccount setOauthToken(String oauthToken) {
      return (DeleteAccount) super.setOauthToken(oauthToken);
    }

    @Override
    public DeleteAccount setPrettyPrint(Boolean prettyPrint) {
      return (DeleteAccount) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public DeleteAccount setQuotaUser(String quotaUser) {
      return (DeleteAccount) super.setQuotaUser(quotaUser);
    }

    @Override
    public DeleteAccount setUserIp(String userIp) {
      return (DeleteAccount) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private String userId;

    public String getUserId() {
      return userId;
    }

    public DeleteAccount setUserId(String userId) {
      this.userId = userId;
      return this;
    }

    @com.google.api.client.util.Key
    private String partnerId;

    public String getPartnerId() {
      return partnerId;
    }

    public DeleteAccount setPartnerId(String partnerId) {
      this.partnerId = partnerId;
      return this;
    }

    @com.google.api.client.util.Key
    private String coupleId;

    public String getCoupleId() {
      return coupleId;
    }

    public DeleteAccount setCoupleId(String coupleId) {
      this.coupleId = coupleId;
      return this;
    }

    @com.google.api.client.util.Key
    private String email;

    public String getEmail() {
      return email;
    }

    public DeleteAccount setEmail(String email) {
      this.email = email;
      return this;
    }

    @com.google.api.client.util.Key
    private String success;

    public String getSuccess() {
      return success;
    }

    public DeleteAccount setSuccess(String success) {
      this.success = success;
      return this;
    }

    @com.google.api.client.util.Key
    private String partnerDeleted;

    public String getPartnerDeleted() {
      return partnerDeleted;
    }

    public DeleteAccount setPartnerDeleted(String partnerDeleted) {
      this.partnerDeleted = partnerDeleted;
      return this;
    }

    @Override
    public DeleteAccount set(String parameterName, Object value) {
      return (DeleteAccount) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "forgotPasswordErrorEmail".
   *
   * This request holds the parameters needed by the myApi server.  After setting any optional
   * parameters, call the {@link ForgotPasswordErrorEmail#execute()} method to invoke the remote
   * operation.
   *
   * @return the request
   */
  public ForgotPasswordErrorEmail forgotPasswordErrorEmail(String emailAddress) throws java.io.IOException {
    ForgotPasswordErrorEmail result = new ForgotPasswordErrorEmail(emailAddress);
    initialize(result);
    return result;
  }

  /**
   * This takes a single required emailAddress and returns no body.
   */
  public class ForgotPasswordErrorEmail extends MyApiRequest<Void> {

    private static final String REST_PATH = "forgotPasswordErrorEmail/{emailAddress}";

    /**
     * Create a request for the method "forgotPasswordErrorEmail".
     *
     * This request holds the parameters needed by the myApi server.  After setting any optional
     * parameters, call the {@link ForgotPasswordErrorEmail#execute()} method to invoke the remote
     * operation. <p> {@link
     * ForgotPasswordErrorEmail#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     */
    protected ForgotPasswordErrorEmail(String emailAddress) {
      super(MyApi.this, "POST", REST_PATH, null, Void.class);
      // A null emailAddress fails here with the message below.
      this.emailAddress = Preconditions.checkNotNull(emailAddress, "Required parameter emailAddress must be specified.");
    }

    @Override
    public ForgotPasswordErrorEmail setAlt(String alt) {
      return (ForgotPasswordErrorEmail) super.setAlt(alt);
    }

    @Override
    public ForgotPasswordErrorEmail setFields(String fields) {
      return (ForgotPasswordErrorEmail) super.setFields(fields);
    }

    @Override
    public ForgotPasswordErrorEmail setKey(String key) {
      return (ForgotPasswordErrorEmail) super.setKey(key);
    }

    @Override
    public ForgotPasswordErrorEmail setOauthToken(String oauthToken) {
      return (ForgotPasswordErrorEmail) super.setOauthToken(oauthToken);
    }

    @Override
    public ForgotPasswordErrorEmail setPrettyPrint(Boolean prettyPrint) {
      return (ForgotPasswordErrorEmail) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public ForgotPasswordErrorEmail setQuotaUser(String quotaUser) {
      return (ForgotPasswordErrorEmail) super.setQuotaUser(quotaUser);
    }

    @Override
    public ForgotPasswordErrorEmail setUserIp(String userIp) {
      return (ForgotPasswordErrorEmail) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private String emailAddress;

    public String getEmailAddress() {
      return emailAddress;
    }

    public ForgotPasswordErrorEmail setEmailAddress(String emailAddress) {
      this.emailAddress = emailAddress;
      return this;
    }

    @Override
    public ForgotPasswordErrorEmail set(String parameterName, Object value) {
      return (ForgotPasswordErrorEmail) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "joinRequest".
   *
   * This request holds the parameters needed by the myApi server.  After setting any optional
   * parameters, call the {@link JoinRequest#execute()} method to invoke the remote operation.
   *
   * @return the request
   */
  public JoinRequest joinRequest(String firstName, String userId, String partnerEmail) throws java.io.IOException {
    JoinRequest result = new JoinRequest(firstName, userId, partnerEmail);
    initialize(result);
    return result;
  }

  /**
   * The argument order is firstName, userId, partnerEmail, all Strings. Only the parameter names
   * tell them apart.
   */
  public class JoinRequest extends MyApiRequest<Void> {

    /**
     * The placeholder order is the same as the constructor order.
     */
    private static final String REST_PATH = "joinRequest/{firstName}/{userId}/{partnerEmail}";

    /**
     * Create a request for the method "joinRequest".
     *
     * This request holds the parameters needed by the myApi server.  After setting any optional
     * parameters, call the {@link JoinRequest#execute()} method to invoke the remote operation.
     * <p> {@link
     * JoinRequest#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     */
    protected JoinRequest(String firstName, String userId, String partnerEmail) {
      super(MyApi.this, "POST", REST_PATH, null, Void.class);
      // firstName is checked first, so with several nulls the message names it.
      this.firstName = Preconditions.checkNotNull(firstName, "Required parameter firstName must be specified.");
      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
      this.partnerEmail = Preconditions.checkNotNull(partnerEmail, "Required parameter partnerEmail must be specified.");
    }

    @Override
    public JoinRequest setAlt(String alt) {
      return (JoinRequest) super.setAlt(alt);
    }

    @Override
    public JoinRequest setFields(String fields) {
      return (JoinRequest) super.setFields(fields);
    }

    @Override
    public JoinRequest setKey(String key) {
      return (JoinRequest) super.setKey(key);
    }

    @Override
    public JoinRequest setOauthToken(String oauthToken) {
      return (JoinRequest) super.setOauthToken(oauthToken);
    }

    @Override
    public JoinRequest setPrettyPrint(Boolean prettyPrint) {
      return (JoinRequest) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public JoinRequest setQuotaUser(String quotaUser) {
      return (JoinRequest) super.setQuotaUser(quotaUser);
    }

    @Override
    public JoinRequest setUserIp(String userIp) {
      return (JoinRequest) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private String firstName;

    public String getFirstName() {
      return firstName;
    }

    public JoinRequest setFirstName(String firstName) {
      this.firstName = firstName;
      return this;
    }

    @com.google.api.client.util.Key
    private String userId;

    public String getUserId() {
      return userId;
    }

    public JoinRequest setUserId(String userId) {
      this.userId = userId;
      return this;
    }

    @com.google.api.client.util.Key
    private String partnerEmail;

    public String getPartnerEmail() {
      return partnerEmail;
    }

    public JoinRequest setPartnerEmail(String partnerEmail) {
      this.partnerEmail = partnerEmail;
      return this;
    }

    @Override
    public JoinRequest set(String parameterName, Object value) {
      return (JoinRequest) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "notificationTest".
   *
   * This request holds the parameters needed by the myApi server.  After setting any optional
   * parameters, call the {@link NotificationTest#execute()} method to invoke the remote operation.
   *
   * @return the request
   */
  public NotificationTest notificationTest(String partnerRegistrationId, String partnerFirstName, String type, String uuid, String nudge, String oldFeedback, String newFeedback, String up, String down) throws java.io.IOException {
    NotificationTest result = new NotificationTest(partnerRegistrationId, partnerFirstName, type, uuid, nudge, oldFeedback, newFeedback, up, down);
    initialize(result);
    return result;
  }

  /**
   * This request takes nine required String path values. Feedback and counts such as up and down
   * are Strings too. The compiler cannot catch two swapped arguments, so they must follow the
   * parameter order.
   */
  public class NotificationTest extends MyApiRequest<Void> {

    private static final String REST_PATH = "notificationTest/{partnerRegistrationId}/{partnerFirstName}/{type}/{uuid}/{nudge}/{oldFeedback}/{newFeedback}/{up}/{down}";

    /**
     * Create a request for the method "notificationTest".
     *
     * This request holds the parameters needed by the myApi server.  After setting any optional
     * parameters, call the {@link NotificationTest#execute()} method to invoke the remote operation.
     * <p> {@link
     * NotificationTest#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     */
    protected NotificationTest(String partnerRegistrationId, String partnerFirstName, String type, String uuid, String nudge, String oldFeedback, String newFeedback, String up, String down) {
      // POST with null content carries no body. All nine values ride in the path.
      super(MyApi.this, "POST", REST_PATH, null, Void.class);
      // The checks go in parameter order. If partnerRegistrationId and type are both null, the
      // message names partnerRegistrationId.
      this.partnerRegistrationId = Preconditions.checkNotNull(partnerRegistrationId, "Required parameter partnerRegistrationId must be specified.");
      this.partnerFirstName = Preconditions.checkNotNull(partnerFirstName, "Required parameter partnerFirstName must be specified.");
      this.type = Preconditions.checkNotNull(type, "Required parameter type must be specified.");
      this.uuid = Preconditions.checkNotNull(uuid, "Required parameter uuid must be specified.");
      this.nudge = Preconditions.checkNotNull(nudge, "Required parameter nudge must be specified.");
      this.oldFeedback = Preconditions.checkNotNull(oldFeedback, "Required parameter oldFeedback must be specified.");
      this.newFeedback = Preconditions.checkNotNull(newFeedback, "Required parameter newFeedback must be specified.");
      this.up = Preconditions.checkNotNull(up, "Required parameter up must be specified.");
      this.down = Preconditions.checkNotNull(down, "Required parameter down must be specified.");
    }

    @Override
    public NotificationTest setAlt(String alt) {
      return (NotificationTest) super.setAlt(alt);
    }

    @Override
    public NotificationTest setFields(String fields) {
      return (NotificationTest) super.setFields(fields);
    }

    @Override
    public NotificationTest setKey(String key) {
      return (NotificationTest) super.setKey(key);
    }

    @Override
    public NotificationTest setOauthToken(String oauthToken) {
      return (NotificationTest) super.setOauthToken(oauthToken);
    }

    @Override
    public NotificationTest setPrettyPrint(Boolean prettyPrint) {
      return (NotificationTest) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public NotificationTest setQuotaUser(String quotaUser) {
      return (NotificationTest) super.setQuotaUser(quotaUser);
    }

    @Override
    public NotificationTest setUserIp(String userIp) {
      return (NotificationTest) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private String partnerRegistrationId;

    public String getPartnerRegistrationId() {
      return partnerRegistrationId;
    }

    public NotificationTest setPartnerRegistrationId(String partnerRegistrationId) {
      this.partnerRegistrationId = partnerRegistrationId;
      return this;
    }

    @com.google.api.client.util.Key
    private String partnerFirstName;

    public String getPartnerFirstName() {
      return partnerFirstName;
    }

    public NotificationTest setPartnerFirstName(String partnerFirstName) {
      this.partnerFirstName = partnerFirstName;
      return this;
    }

    @com.google.api.client.util.Key
    private String type;

    public String getType() {
      return type;
    }

    public NotificationTest setType(String type) {
      this.type = type;
      return this;
    }

    @com.google.api.client.util.Key
    private String uuid;

    public String getUuid() {
      return uuid;
    }

    public NotificationTest setUuid(String uuid) {
      this.uuid = uuid;
      return this;
    }

    @com.google.api.client.util.Key
    private String nudge;

    public String getNudge() {
      return nudge;
    }

    public NotificationTest setNudge(String nudge) {
      this.nudge = nudge;
      return this;
    }

    @com.google.api.client.util.Key
    private String oldFeedback;

    public String getOldFeedback() {
      return oldFeedback;
    }

    public NotificationTest setOldFeedback(String oldFeedback) {
      this.oldFeedback = oldFeedback;
      return this;
    }

    @com.google.api.client.util.Key
    private String newFeedback;

    public String getNewFeedback() {
      return newFeedback;
    }

    public NotificationTest setNewFeedback(String newFeedback) {
      this.newFeedback = newFeedback;
      return this;
    }

    @com.google.api.client.util.Key
    private String up;

    public String getUp() {
      return up;
    }

    public NotificationTest setUp(String up) {
      this.up = up;
      return this;
    }

    @com.google.api.client.util.Key
    private String down;

    public String getDown() {
      return down;
    }

    public NotificationTest setDown(String down) {
      this.down = down;
      return this;
    }

    @Override
    public NotificationTest set(String parameterName, Object value) {
      return (NotificationTest) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "sendPartnerEmail".
   *
   * This request holds the parameters needed by the myApi server.  After setting any optional
   * parameters, call the {@link SendPartnerEmail#execute()} method to invoke the remote operation.
   *
   * @return the request
   */
  public SendPartnerEmail sendPartnerEmail(String partnerEmail, String userFirstName, String userId, String partnerFirstName) throws java.io.IOException {
    SendPartnerEmail result = new SendPartnerEmail(partnerEmail, userFirstName, userId, partnerFirstName);
    initialize(result);
    return result;
  }

  /**
   * The order is partnerEmail, userFirstName, userId, partnerFirstName. Both first names are
   * Strings, so passing them the wrong way round still compiles.
   */
  public class SendPartnerEmail extends MyApiRequest<Void> {

    /**
     * The four placeholders follow the constructor order.
     */
    private static final String REST_PATH = "sendPartnerEmail/{partnerEmail}/{userFirstName}/{userId}/{partnerFirstName}";

    /**
     * Create a request for the method "sendPartnerEmail".
     *
     * This request holds the parameters needed by the myApi server.  After setting any optional
     * parameters, call the {@link SendPartnerEmail#execute()} method to invoke the remote operation.
     * <p> {@link
     * SendPartnerEmail#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     */
    protected SendPartnerEmail(String partnerEmail, String userFirstName, String userId, String partnerFirstName) {
      super(MyApi.this, "POST", REST_PATH, null, Void.class);
      // The checks go in this order, so partnerEmail is reported before the others when several
      // are null.
      this.partnerEmail = Preconditions.checkNotNull(partnerEmail, "Required parameter partnerEmail must be specified.");
      this.userFirstName = Preconditions.checkNotNull(userFirstName, "Required parameter userFirstName must be specified.");
      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
      this.partnerFirstName = Preconditions.checkNotNull(partnerFirstName, "Required parameter partnerFirstName must be specified.");
    }

    @Override
    public SendPartnerEmail setAlt(String alt) {
      return (SendPartnerEmail) super.setAlt(alt);
    }

    @Override
    public SendPartnerEmail setFields(String fields) {
      return (SendPartnerEmail) super.setFields(fields);
    }

    @Override
    public SendPartnerEmail setKey(String key) {
      return (SendPartnerEmail) super.setKey(key);
    }

    @Override
    public SendPartnerEmail setOauthToken(String oauthToken) {
      return (SendPartnerEmail) super.setOauthToken(oauthToken);
    }

    @Override
    public SendPartnerEmail setPrettyPrint(Boolean prettyPrint) {
      return (SendPartnerEmail) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public SendPartnerEmail setQuotaUser(String quotaUser) {
      return (SendPartnerEmail) super.setQuotaUser(quotaUser);
    }

    @Override
    public SendPartnerEmail setUserIp(String userIp) {
      return (SendPartnerEmail) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private String partnerEmail;

    public String getPartnerEmail() {
      return partnerEmail;
    }

    public SendPartnerEmail setPartnerEmail(String partnerEmail) {
      this.partnerEmail = partnerEmail;
      return this;
    }

    @com.google.api.client.util.Key
    private String userFirstName;

    public String getUserFirstName() {
      return userFirstName;
    }

    public SendPartnerEmail setUserFirstName(String userFirstName) {
      this.userFirstName = userFirstName;
      return this;
    }

    @com.google.api.client.util.Key
    private String userId;

    public String getUserId() {
      return userId;
    }

    public SendPartnerEmail setUserId(String userId) {
      this.userId = userId;
      return this;
    }

    @com.google.api.client.util.Key
    private String partnerFirstName;

    public String getPartnerFirstName() {
      return partnerFirstName;
    }

    public SendPartnerEmail setPartnerFirstName(String partnerFirstName) {
      this.partnerFirstName = partnerFirstName;
      return this;
    }

    @Override
    public SendPartnerEmail set(String parameterName, Object value) {
      return (SendPartnerEmail) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "startAgain".
   *
   * This request holds the parameters needed by the myApi server.  After setting any optional
   * parameters, call the {@link StartAgain#execute()} method to invoke the remote operation.
   *
   * @return the request
   */
  public StartAgain startAgain(String userId) throws java.io.IOException {
    StartAgain result = new StartAgain(userId);
    initialize(result);
    return result;
  }

  /**
   * This takes one required userId and returns no body.
   */
  public class StartAgain extends MyApiRequest<Void> {

    private static final String REST_PATH = "startAgain/{userId}";

    /**
     * Create a request for the method "startAgain".
     *
     * This request holds the parameters needed by the myApi server.  After setting any optional
     * parameters, call the {@link StartAgain#execute()} method to invoke the remote operation. <p>
     * {@link
     * StartAgain#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     */
    protected StartAgain(String userId) {
      super(MyApi.this, "POST", REST_PATH, null, Void.class);
      // The only required value. A null here throws before initialize runs.
      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
    }

    @Override
    public StartAgain setAlt(String alt) {
      return (StartAgain) super.setAlt(alt);
    }

    @Override
    public StartAgain setFields(String fields) {
      return (StartAgain) super.setFields(fields);
    }

    @Override
    public StartAgain setKey(String key) {
      return (StartAgain) super.setKey(key);
    }

    @Override
    public StartAgain setOauthToken(String oauthToken) {
      return (StartAgain) super.setOauthToken(oauthToken);
    }

    @Override
    public StartAgain setPrettyPrint(Boolean prettyPrint) {
      return (StartAgain) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public StartAgain setQuotaUser(String quotaUser) {
      return (StartAgain) super.setQuotaUser(quotaUser);
    }

    @Override
    public StartAgain setUserIp(String userIp) {
      return (StartAgain) super.setUserIp(userIp);
    }

    @com.google.api.client.util.Key
    private String userId;

    public String getUserId() {
      return userId;
    }

    public StartAgain setUserId(String userId) {
      this.userId = userId;
      return this;
    }

    @Override
    public StartAgain set(String parameterName, Object value) {
      return (StartAgain) super.set(parameterName, value);
    }
  }

  /**
   * Builder for {@link MyApi}.
   */
  public static final class Builder extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient.Builder {

    /**
     * Returns an instance of a new builder.
     */
    public Builder(com.google.api.client.http.HttpTransport transport, com.google.api.client.json.JsonFactory jsonFactory,
        com.google.api.client.http.HttpRequestInitializer httpRequestInitializer) {
      // The final false leaves the legacy data wrapper off, so JSON bodies are read and written at
      // top level rather than under a data key.
      super(
          transport,
          jsonFactory,
          DEFAULT_ROOT_URL,
          DEFAULT_SERVICE_PATH,
          httpRequestInitializer,
          false);
      // Batch calls are addressed from the root URL, not the base URL. They therefore go to the
      // root URL followed by batch, not under myApi/v3/.
      setBatchPath(DEFAULT_BATCH_PATH);
    }

    /** Builds a new instance of {@link MyApi}. */
    @Override
    public MyApi build() {
      // This hands the builder itself to the package-private constructor.
      return new MyApi(this);
    }

    @Override
    public Builder setRootUrl(String rootUrl) {
      // The base URL is the root URL followed by the service path. With the defaults, that is the
      // root URL followed by myApi/v3/.
      return (Builder) super.setRootUrl(rootUrl);
    }

    /**
     * Only narrows the return type so chained builder calls keep Builder.
     */
    @Override
    public Builder setServicePath(String servicePath) {
      // The service path carries the v3 segment. Changing it points every REST_PATH below at that
      // new prefix.
      return (Builder) super.setServicePath(servicePath);
    }

    /**
     * Overrides the batch path set in the constructor. The value is still read from the root URL,
     * not the base URL.
     */
    @Override
    public Builder setBatchPath(String batchPath) {
      return (Builder) super.setBatchPath(batchPath);
    }

    @Override
    public Builder setHttpRequestInitializer(com.google.api.client.http.HttpRequestInitializer httpRequestInitializer) {
      // Only narrows the return type. The initializer given to the constructor is replaced.
      return (Builder) super.setHttpRequestInitializer(httpRequestInitializer);
    }

    @Override
    public Builder setApplicationName(String applicationName) {
      // Only narrows the return type for chaining.
      return (Builder) super.setApplicationName(applicationName);
    }

    @Override
    public Builder setSuppressPatternChecks(boolean suppressPatternChecks) {
      return (Builder) super.setSuppressPatternChecks(suppressPatternChecks);
    }

    @Override
    public Builder setSuppressRequiredParameterChecks(boolean suppressRequiredParameterChecks) {
      return (Builder) super.setSuppressRequiredParameterChecks(suppressRequiredParameterChecks);
    }

    /**
     * This turns off the library's pattern and required-parameter checks. The explicit null checks
     * in the request constructors here still run.
     */
    @Override
    public Builder setSuppressAllChecks(boolean suppressAllChecks) {
      return (Builder) super.setSuppressAllChecks(suppressAllChecks);
    }

    /**
     * Set the {@link MyApiRequestInitializer}.
     */
    public Builder setMyApiRequestInitializer(
        MyApiRequestInitializer myapiRequestInitializer) {
      // This writes the same initializer slot as setGoogleClientRequestInitializer. If both are
      // called, the later call wins.
      return (Builder) super.setGoogleClientRequestInitializer(myapiRequestInitializer);
    }

    @Override
    public Builder setGoogleClientRequestInitializer(
        com.google.api.client.googleapis.services.GoogleClientRequestInitializer googleClientRequestInitializer) {
      return (Builder) super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
    }
  }
}
