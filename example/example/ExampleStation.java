/*
 * Builds an in-memory station with two password users, an authentication service with a password
 * scheme, a logging service, a web service and a user data config, then starts it on a home
 * folder. main reads the home folder and port from system properties, calls start, and prints the
 * address and logins. The two password constants are read when the class initializes, before main
 * or start runs, and makeUser applies them to the new users.
 */
package example;

import java.io.File;

import javax.baja.authn.BPasswordAuthenticationScheme;
import javax.baja.security.BPassword;
import javax.baja.security.BPasswordAuthenticator;
import javax.baja.security.BPermissions;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.baja.web.BClientEnvironment;
import javax.baja.web.BWebService;

import com.tridium.authn.BAuthenticationService;
import com.tridium.logging.BLoggingService;
import com.tridium.sys.station.Station;
import com.tridium.web.BClientEnvServlet;
import com.tridium.web.rpc.BUserDataConfig;

/**
 * The station's part (the host's start) for the web module: a station with a
 * user, authentication, logging and web service, and the user data config.
 * Settings are system properties: station.home, station.name, web.port,
 * web.host (loopback by default), admin.password and operator.password.
 */
public final class ExampleStation
{
  public static void main(String[] args)
    throws Exception
  {
    // When station.home is unset, the home folder is target/exampleStation, resolved against the
    // working directory.
    File home = new File(System.getProperty("station.home", "target/exampleStation"));
    // web.port is read here and again for the printed address; both reads default to 8080, so the
    // two agree unless the property changes between them.
    BStation station = start(home, Integer.getInteger("web.port", 8080));
    // web.host is read only for this message; start takes no host argument.
    System.out.println("Station '" + station.getStationName() + "' at http://" +
                       System.getProperty("web.host", "127.0.0.1") + ":" + Integer.getInteger("web.port", 8080) + "/");
    System.out.println("Users: admin / " + ADMIN_PASSWORD + ", operator / " + OPERATOR_PASSWORD);
  }

  /**
   * Make the station with its home folder and start it; the web service listens on the port.
   */
  public static BStation start(File home, int port)
    throws Exception
  {
    // The station name comes from station.name and defaults to "example".
    BStation station = new BStation();
    station.setStationName(System.getProperty("station.name", "example"));
    // Every service hangs under this plain "Services" component, and the whole tree is built
    // before Station.start runs at the end.
    BComponent services = new BComponent();
    station.add("Services", services);

    BUserService users = new BUserService();
    users.add("admin", makeUser(BPermissions.all, ADMIN_PASSWORD));
    // admin gets BPermissions.all; operator gets the permissions parsed from "rwi".
    users.add("operator", makeUser(BPermissions.make("rwi"), OPERATOR_PASSWORD));
    services.add("UserService", users);

    BAuthenticationService authn = new BAuthenticationService();
    // The password scheme matches the password authenticators that makeUser sets on both users.
    authn.add("PasswordScheme", new BPasswordAuthenticationScheme());
    services.add("AuthenticationService", authn);
    services.add("LoggingService", new BLoggingService());

    BWebService web = new BWebService();
    // The listening port is set on the web service's HTTP port component.
    web.getHttpPort().setPort(port);
    web.add("ClientEnvServlet", new BClientEnvServlet());
    // BClientEnvironment.getWebEnv returns a WebEnv whose id is the component name, so this one
    // yields a WebEnv with id "mobile".
    web.getClientEnvironments().add("mobile", new BClientEnvironment());
    services.add("WebService", web);
    services.add("UserDataConfig", new BUserDataConfig());

    Station.start(station, home);
    return station;
  }

  /**
   * Relies on a new BUser carrying a BPasswordAuthenticator; any other authenticator makes the
   * cast throw ClassCastException.
   */
  private static BUser makeUser(BPermissions permissions, String password)
  {
    BUser user = new BUser();
    user.setPermissions(permissions);
    ((BPasswordAuthenticator)user.getAuthenticator()).setPassword(BPassword.make(password));
    return user;
  }

  /**
   * Read once at class initialization, so a later change to admin.password or operator.password
   * does not affect these values.
   */
  public static final String ADMIN_PASSWORD = System.getProperty("admin.password", "Admin.12345");
  public static final String OPERATOR_PASSWORD = System.getProperty("operator.password", "Operator.12345");
}
