/*
 * Access entry that links one user or role to one securable object, with an array of integer
 * security levels indexed by context. Equality and ordering depend only on the entity and the
 * object, so two entries with different levels still count as the same entry. The changed and
 * valid flags are set by callers. clone(Secureable) copies the entry onto another object with its
 * own copy of the levels.
 */
package com.zalvorio.ClientServer.Data.SecurityAdmin;

import com.zalvorio.ClientServer.Interfaces.Secureable;
import com.zalvorio.ClientServer.Interfaces.SecurityEntity;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

public class ObjectSecurity implements Serializable, XMLConvert, Comparable, Cloneable {

	private static final long serialVersionUID = 50000L;
	
	private SecurityEntity userOrRoleId;
	private Secureable securable;
	/**
	 * Indexed by context number; toString reads indexes 0 to 9, and reads past the end of the
	 * array yield 0.
	 */
	private int[] contextSecLevels;
	
	/**
	 * Not updated by setContextSecLevel or the other setters; callers must set it themselves.
	 */
	private boolean isChanged = false;
	private boolean valid = true;
	
	public ObjectSecurity(SecurityEntity userOrRoleId, Secureable securable, int[] contextSecLevels) {
		
		this.userOrRoleId = userOrRoleId;
		this.securable = securable;
		this.contextSecLevels = contextSecLevels;
	}
	
	@Override
	public boolean equals(Object obj) {
		
		if (!(obj instanceof ObjectSecurity)) {
			
			return false;
		} else {
			
			ObjectSecurity in = (ObjectSecurity)obj;
			
			// An entry for a user and one for a role are never equal, even when they have the same
			// id.
			if (in.getUserOrRoleId().isRole() != this.getUserOrRoleId().isRole()) {
				
				return false;
			}
			
			if (!in.getUserOrRoleId().equals(this.getUserOrRoleId())) {
				
				return false;
			}
			
			if (!in.getSecurable().equals(this.getSecurable())) {
				
				return false;
			}
			
			return true;
		}
	}
	
	@Override
	public int compareTo(Object obj) {
		
		if (!(obj instanceof ObjectSecurity)) {
			
			return -1;
		} else {
			
			ObjectSecurity in = (ObjectSecurity)obj;
			
			// Entries for users sort before entries for roles, then by the entity's own ordering,
			// then by the securable's ordering.
			if (this.getUserOrRoleId().isRole() && !in.getUserOrRoleId().isRole()) {
				
				return 1;
			}
			
			if (!this.getUserOrRoleId().isRole() && in.getUserOrRoleId().isRole()) {
				
				return -1;
			}
			
			int i = this.getUserOrRoleId().compareTo(in.getUserOrRoleId());
			
			if (i != 0) {
				
				return i;
			} else {
				
				return this.getSecurable().compareTo(in.getSecurable());
			}
		}
	}
	
	@Override
	public String toString() {
		
		// Prints the entity id, the object type and the object id, then all ten context levels;
		// missing levels print as 0.
		StringBuffer s = new StringBuffer(
				userOrRoleId.getId() + " " +
				securable.getObjectType() + " " +
				securable.getObjectId());

		// context levels 0 to 9, separated by " - "
		for (int i=0; i <= 9; i++) {
			
			s.append(this.getContextSecLevel(i));

			if (i < 9) {

				s.append(" - ");
			}
		}
		
		return s.toString();
	}

	@Override
	public String toXML() {
		
		return "";
	}

	@Override
	public boolean fromXML(String xml) {
		return false;
	}

	
	public SecurityEntity getUserOrRoleId() {
		return userOrRoleId;
	}

	public void setUserOrRoleId(SecurityEntity userOrRoleId) {
		this.userOrRoleId = userOrRoleId;
	}

	public Secureable getSecurable() {
		return securable;
	}

	public void setSecurable(Secureable securable) {
		this.securable = securable;
	}

	public int[] getContextSecLevels() {
		// Returns the array itself, so writing through it changes this entry.
		return contextSecLevels;
	}

	/**
	 * A null array or an index at or past the end gives 0, which is SECURITY_ACCESS_NONE.
	 */
	public int getContextSecLevel(int i) {
		
		if (this.contextSecLevels == null) {
			
			return 0;
		}
		
		if (i >= this.contextSecLevels.length) {
			
			return 0;
		}
		
		return contextSecLevels[i];
	}	
	
	/**
	 * Out-of-range writes and writes to a null array are silently dropped.
	 */
	public void setContextSecLevel(int i, int level) {
		
		if (this.contextSecLevels == null || i >= this.contextSecLevels.length) {
			
			return;
		}
		
		this.contextSecLevels[i] = level;
	}
	
	public void setContext(int[] contextSecLevels) {
		this.contextSecLevels = contextSecLevels;
	}

	public boolean isChanged() {
		return isChanged;
	}

	public void setChanged(boolean isChanged) {
		this.isChanged = isChanged;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}
	
	/**
	 * Object.clone gives a shallow copy that shares the level array, so a new array is built to
	 * keep later level edits separate; the source array must be non-null.
	 */
	public ObjectSecurity clone(Secureable securable) throws CloneNotSupportedException {
		
		ObjectSecurity os = (ObjectSecurity)this.clone();
		
		os.setUserOrRoleId(this.getUserOrRoleId());

		os.setSecurable(securable);
		
		int[] destContext = new int[this.contextSecLevels.length];
		
		System.arraycopy(this.contextSecLevels, 0, destContext, 0, this.contextSecLevels.length);

		os.setContext(destContext);
		
		return os;
	}
}
