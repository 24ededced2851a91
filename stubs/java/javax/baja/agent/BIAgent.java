// Stand-in for the station framework's class javax.baja.agent.BIAgent.
package javax.baja.agent;

/**
 * Marks a type that serves as an agent on other types.
 */
public interface BIAgent
{
}
