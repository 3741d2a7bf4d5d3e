/*
 * Abstract command with two final integers fixed at construction; subclasses define execute
 * against a ServiceStarter.
 */
package app.command;

import service.ServiceStarter;

abstract public class Command {

    public final int kind;
    public final int level;

    public Command(int kind, int level) {
        this.kind = kind;
        this.level = level;
    }

    public abstract void execute(ServiceStarter service);
}
