/*
 * Holds one substitution request made in the substitute-user panel: the user to replace, the
 * replacement, and whether to act only on the current routing. It also holds three flags for which
 * roles to cover: final owner, primary responsibility and other participants. All values are set
 * in the constructor, and the class has no setters.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Workflow;

import com.zalvorio.ClientServer.Data.Session.User;

public class RoutingSubstituteUser
{
  private User fromUser;
  private User toUser;
  private boolean currentRoutingOnly;
  private boolean finalOwner;
  private boolean primaryResponsibility;
  private boolean otherParticipants;

  public RoutingSubstituteUser(User fromUser, User toUser, boolean currentRoutingOnly, boolean finalOwner,
      boolean primaryResponsibility, boolean otherParticipants)
  {
    super();

    this.fromUser = fromUser;
    this.toUser = toUser;
    this.currentRoutingOnly = currentRoutingOnly;
    this.finalOwner = finalOwner;
    this.primaryResponsibility = primaryResponsibility;
    this.otherParticipants = otherParticipants;
  }

  public User getFromUser()
  {
    return fromUser;
  }

  public User getToUser()
  {
    return toUser;
  }

  public boolean isCurrentRoutingOnly()
  {
    return currentRoutingOnly;
  }

  public boolean isFinalOwner()
  {
    return finalOwner;
  }

  public boolean isPrimaryResponsibility()
  {
    return primaryResponsibility;
  }

  public boolean isOtherParticipants()
  {
    return otherParticipants;
  }
}
